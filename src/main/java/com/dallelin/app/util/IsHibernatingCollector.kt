/*
 * Emits the HIBERNATE_KEY value for each Preferences snapshot, defaulting to false, exactly as
 * HibernateFlowCollector does for that key.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IsHibernatingCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.HIBERNATE_KEY] ?: false)
    }
}
