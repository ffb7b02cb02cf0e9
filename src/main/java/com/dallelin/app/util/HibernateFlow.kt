/*
 * Exposes the hibernate flag as a Boolean flow by collecting upstream Preferences through
 * HibernateFlowCollector, one value per snapshot.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HibernateFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HibernateFlowCollector(collector))
    }
}
