/*
 * Turns each Preferences snapshot into the stored offered-full-history-scan flag, emitting false
 * when the key is absent, and passes it to the wrapped collector.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HasOfferedFullHistoryScanCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.OFFERED_FULL_HISTORY_SCAN_KEY] ?: false)
    }
}
