/*
 * Maps each Preferences snapshot to the budget-caps flag; unlike app lock and setup completion, a
 * missing key reads as true.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class BudgetCapsEnabledCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.BUDGET_CAPS_ENABLED_KEY] ?: true)
    }
}
