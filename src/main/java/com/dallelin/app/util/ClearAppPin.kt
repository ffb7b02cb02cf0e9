/*
 * Removes the stored PIN hash, after which HasAppPinCollector reports false.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.clearAppPin() {
    remove(SettingsManager.APP_PIN_HASH_KEY)
}
