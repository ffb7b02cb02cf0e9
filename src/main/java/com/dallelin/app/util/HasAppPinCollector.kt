/*
 * Reports whether a PIN hash is stored: a missing, empty or whitespace-only hash emits false, and
 * any other value emits true.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HasAppPinCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(!value[SettingsManager.APP_PIN_HASH_KEY].isNullOrBlank())
    }
}
