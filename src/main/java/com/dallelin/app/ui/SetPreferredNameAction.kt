/*
 * Writes a new preferred name, rewriting the first and last names with their values from the saved
 * state.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.State
import com.dallelin.app.util.SettingsManager

suspend fun setPreferredName(
    context: Context,
    newValue: String,
    saved: State<SettingsManager.NameInfo>,
) {
    SettingsManager.setNameInfo(
        context,
        saved.value.firstName,
        saved.value.lastName,
        newValue,
    )
}
