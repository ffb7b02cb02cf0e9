/*
 * Wraps a Preferences flow so each collection sends every snapshot through
 * HasOfferedFullHistoryScanCollector, giving one Boolean per upstream emission, repeated values
 * included.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HasOfferedFullHistoryScanFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HasOfferedFullHistoryScanCollector(collector))
    }
}
