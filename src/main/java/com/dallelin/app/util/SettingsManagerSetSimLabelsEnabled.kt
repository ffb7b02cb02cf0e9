/*
 * Stores the on/off flag for SIM labels, overwriting the previous value.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setSimLabelsEnabled(enabled: Boolean) {
    this[SettingsManager.SIM_LABELS_ENABLED_KEY] = enabled
}
