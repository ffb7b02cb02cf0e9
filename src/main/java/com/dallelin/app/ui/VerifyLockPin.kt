/*
 * Checks the typed PIN through SettingsManager; a match calls onPinVerified, a mismatch sets the
 * error flag and clears the input.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dallelin.app.util.SettingsManager

suspend fun verifyLockPin(
    context: Context,
    onPinVerified: () -> Unit,
    pinInput: MutableState<String>,
    pinError: MutableState<Boolean>
) {
    if (SettingsManager.verifyAppPin(context, pinInput.value)) {
        onPinVerified()
    } else {
        pinError.value = true
        pinInput.value = ""
    }
}
