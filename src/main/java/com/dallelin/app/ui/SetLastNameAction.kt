/*
 * Writes a new last name, rewriting the first and preferred names with their values from the saved
 * state.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.State
import com.dallelin.app.util.SettingsManager

suspend fun setLastName(
    context: Context,
    newValue: String,
    saved: State<SettingsManager.NameInfo>,
) {
    SettingsManager.setNameInfo(
        context,
        saved.value.firstName,
        newValue,
        saved.value.preferredName,
    )
}
