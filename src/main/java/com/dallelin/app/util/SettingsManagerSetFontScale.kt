package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Example: 2.0f is stored as 1.4f, and 0.5f as 0.85f.
 */
internal fun MutablePreferences.setFontScale(scale: Float) {
    // Clamp to the supported font scale range.
    this[SettingsManager.FONT_SCALE_KEY] = scale.coerceIn(SettingsManager.MIN_FONT_SCALE, SettingsManager.MAX_FONT_SCALE)
}
