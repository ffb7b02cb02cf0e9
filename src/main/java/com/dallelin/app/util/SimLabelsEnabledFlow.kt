/*
 * Adapts a Preferences flow into a Boolean flow: every collect builds a new
 * SimLabelsEnabledCollector around the caller, so each subscriber collects upstream separately.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SimLabelsEnabledFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SimLabelsEnabledCollector(collector))
    }
}
