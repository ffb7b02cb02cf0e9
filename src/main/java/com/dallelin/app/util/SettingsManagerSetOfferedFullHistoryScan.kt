/*
 * Marks the full-history-scan offer as made; this function only sets the flag true and never
 * clears it.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setOfferedFullHistoryScan() {
    this[SettingsManager.OFFERED_FULL_HISTORY_SCAN_KEY] = true
}
