/*
 * Maps each Preferences snapshot to the SHOPPING_CYCLE_ENABLED_KEY flag and forwards it, reading a
 * missing key as false.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class ShoppingCycleEnabledCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsManager.SHOPPING_CYCLE_ENABLED_KEY] ?: false)
    }
}
