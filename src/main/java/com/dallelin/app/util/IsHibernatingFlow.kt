/*
 * Wraps upstream Preferences so that collecting yields the hibernate flag through
 * IsHibernatingCollector, and upstream is only collected once a collector subscribes.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsHibernatingFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(IsHibernatingCollector(collector))
    }
}
