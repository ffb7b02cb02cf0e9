/*
 * Saves the new app PIN and only afterwards hides the dialog, so a save that throws leaves it
 * open.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dallelin.app.util.SettingsManager

suspend fun setAppPin(context: Context, newPin: String, showPinDialog: MutableState<Boolean>) {
    SettingsManager.setAppPin(context, newPin)
    showPinDialog.value = false
}
