/*
 * Maps each Preferences snapshot to the setup-complete flag, emitting false while
 * SETUP_COMPLETE_KEY is absent from the preferences.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HasCompletedSetupCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.SETUP_COMPLETE_KEY] ?: false)
    }
}
