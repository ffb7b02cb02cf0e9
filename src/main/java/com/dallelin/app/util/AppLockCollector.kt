/*
 * Maps each emitted Preferences snapshot to the app-lock flag, passing false downstream when the
 * key has never been written.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AppLockCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.APP_LOCK_KEY] ?: false)
    }
}
