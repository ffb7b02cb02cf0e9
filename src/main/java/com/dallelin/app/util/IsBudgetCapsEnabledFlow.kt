/*
 * Presents the budget-caps setting as a Boolean flow: each upstream Preferences snapshot goes
 * through IsBudgetCapsEnabledCollector, so an unset key reads as true.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsBudgetCapsEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(IsBudgetCapsEnabledCollector(collector))
    }
}
