/*
 * Assembles the first, last and preferred names from each Preferences snapshot into a NameInfo and
 * emits it downstream.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class NameInfoFlowCollector(private val collector: FlowCollector<SettingsManager.NameInfo>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Each unset key becomes an empty string, so none of the three arguments is ever null.
        collector.emit(
            SettingsManager.NameInfo(
                value[SettingsManager.FIRST_NAME_KEY] ?: "",
                value[SettingsManager.LAST_NAME_KEY] ?: "",
                value[SettingsManager.PREFERRED_NAME_KEY] ?: ""
            )
        )
    }
}
