/*
 * Saves the first, last and preferred names together, each under its own key, stored exactly as
 * given with no trimming or checks.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setNameInfo(
    firstName: String,
    lastName: String,
    preferredName: String,
) {
    this[SettingsManager.FIRST_NAME_KEY] = firstName
    this[SettingsManager.LAST_NAME_KEY] = lastName
    this[SettingsManager.PREFERRED_NAME_KEY] = preferredName
}
