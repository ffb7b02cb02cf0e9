/*
 * Maps each Preferences snapshot to its HIBERNATE_KEY value, or false when unset, and emits it;
 * IsHibernatingCollector reads the same key.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class HibernateFlowCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.HIBERNATE_KEY] ?: false)
    }
}
