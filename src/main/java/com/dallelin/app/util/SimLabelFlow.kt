/*
 * Turns a Preferences flow into a non-null String flow for one key: key and fallback are fixed at
 * construction and passed to a new SimLabelCollector on each collect.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SimLabelFlow(
    private val upstream: Flow<Preferences>,
    private val key: Preferences.Key<String>,
    private val fallback: String
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(SimLabelCollector(collector, key, fallback))
    }
}
