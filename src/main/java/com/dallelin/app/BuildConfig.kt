package com.dallelin.app

/** Build-time constants, as the Android Gradle plugin would generate them. */
object BuildConfig {
    /** This build detects M-Pesa and bank SMS on its own. */
    const val SMS_AUTO_DETECT_AVAILABLE = true
    /** Compared with the latest release's tag by the update check. */
    const val VERSION_NAME = "1.0"
}
