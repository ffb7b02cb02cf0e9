package com.dallelin.app.util

/** The app's on-screen name. */
object Brand {
    /**
     * The help text in BatteryReliability spells this name out, so changing it won't change that
     * text.
     */
    const val NAME = "Doh-Sasa"
}
