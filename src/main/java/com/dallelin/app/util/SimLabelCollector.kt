/*
 * Maps each Preferences snapshot to the string stored under the given key, sending fallback
 * whenever that key is unset, so downstream never receives null.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class SimLabelCollector(
    private val downstream: FlowCollector<String>,
    private val key: Preferences.Key<String>,
    private val fallback: String
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[key] ?: fallback)
    }
}
