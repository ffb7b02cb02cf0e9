/*
 * Turns a Preferences flow into a Boolean PIN-present flow through HasAppPinCollector, collecting
 * the source anew for each downstream collector.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HasAppPinFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(HasAppPinCollector(collector))
    }
}
