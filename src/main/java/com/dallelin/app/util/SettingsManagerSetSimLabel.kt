/*
 * Writes a SIM label under whatever key the caller passes, so one function serves every label key.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal fun MutablePreferences.setSimLabel(
    key: Preferences.Key<String>,
    label: String,
) {
    this[key] = label
}
