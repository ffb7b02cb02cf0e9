package com.dallelin.app.billing

import androidx.compose.runtime.Composable

/**
 * Renders the screen shown when access for an install is locked.
 */
interface AccessGate {
    /**
     * Composable, so it can only be called from inside a Compose UI tree.
     */
    @Composable
    fun LockedScreen(installId: String, onRecheckNow: () -> Unit)
}
