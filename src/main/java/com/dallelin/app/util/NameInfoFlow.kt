/*
 * Builds a NameInfo flow over Preferences: collecting it subscribes to upstream and hands every
 * snapshot to NameInfoFlowCollector to be mapped.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NameInfoFlow(private val upstream: Flow<Preferences>) : Flow<SettingsManager.NameInfo> {
    override suspend fun collect(collector: FlowCollector<SettingsManager.NameInfo>) {
        upstream.collect(NameInfoFlowCollector(collector))
    }
}
