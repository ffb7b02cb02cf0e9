/*
 * Writes the budget-caps flag into preferences, overwriting any value already stored.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setBudgetCapsEnabled(enabled: Boolean) {
    this[SettingsManager.BUDGET_CAPS_ENABLED_KEY] = enabled
}
