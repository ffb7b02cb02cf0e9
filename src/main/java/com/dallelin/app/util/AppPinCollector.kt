/*
 * Maps each Preferences snapshot to the value under APP_PIN_HASH_KEY and forwards it downstream,
 * as null when unset.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class AppPinCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsManager.APP_PIN_HASH_KEY])
    }
}
