/*
 * Sets the setup-complete flag to true; this function has no way to clear it.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setSetupComplete() {
    this[SettingsManager.SETUP_COMPLETE_KEY] = true
}
