/*
 * Writes a new first name, rewriting the last and preferred names with their values from the saved
 * state.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.State
import com.dallelin.app.util.SettingsManager

suspend fun setFirstName(
    context: Context,
    newValue: String,
    saved: State<SettingsManager.NameInfo>,
) {
    SettingsManager.setNameInfo(
        context,
        newValue,
        saved.value.lastName,
        saved.value.preferredName,
    )
}
