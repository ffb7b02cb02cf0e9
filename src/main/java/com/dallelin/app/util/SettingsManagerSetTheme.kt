/*
 * Persists the chosen theme as its enum constant name, so renaming a constant changes the stored
 * string.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences
import com.dallelin.app.ui.theme.AppThemeOption

internal fun MutablePreferences.setTheme(theme: AppThemeOption) {
    this[SettingsManager.THEME_KEY] = theme.name
}
