/*
 * Turns a Preferences flow into a Boolean flow through BudgetCapsEnabledCollector, so every
 * upstream snapshot yields one flag value, repeats included.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class BudgetCapsEnabledFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(BudgetCapsEnabledCollector(collector))
    }
}
