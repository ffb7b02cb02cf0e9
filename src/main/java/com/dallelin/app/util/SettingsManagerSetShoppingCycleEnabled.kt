/*
 * Stores whether the shopping cycle is enabled, replacing any previously saved value.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setShoppingCycleEnabled(enabled: Boolean) {
    this[SettingsManager.SHOPPING_CYCLE_ENABLED_KEY] = enabled
}
