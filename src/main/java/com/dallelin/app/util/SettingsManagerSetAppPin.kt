/*
 * Stores SettingsManager.hashPin's result for the given PIN under APP_PIN_HASH_KEY, replacing any
 * earlier value.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setAppPinHash(pin: String) {
    this[SettingsManager.APP_PIN_HASH_KEY] = SettingsManager.hashPin(pin)
}
