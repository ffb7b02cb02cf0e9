/*
 * Turns a Preferences flow into a Boolean flow by wrapping each downstream collector in
 * AppLockCollector, emitting one value per snapshot.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AppLockFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(AppLockCollector(collector))
    }
}
