package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Unlike the other flags here, an unset key means enabled, not disabled.
 */
class IsBudgetCapsEnabledCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Defaults to true when the key is unset
        collector.emit(value[SettingsManager.BUDGET_CAPS_ENABLED_KEY] ?: true)
    }
}
