package com.dallelin.app.billing

import androidx.compose.runtime.Composable
import com.dallelin.app.ui.AccessLockedScreen

/** Creates the access gate, which shows the standard locked-access screen. */
object AccessGateFactory {
    /**
     * Every call returns a new gate that holds no state, so instances are interchangeable.
     */
    fun create(): AccessGate = object : AccessGate {
        @Composable
        override fun LockedScreen(installId: String, onRecheckNow: () -> Unit) {
            AccessLockedScreen(installId, onRecheckNow)
        }
    }
}
