/*
 * Turns a Preferences flow into a Boolean setup flag through HasCompletedSetupCollector; the
 * source is collected only when this flow is collected.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class HasCompletedSetupFlow(
    private val source: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(HasCompletedSetupCollector(collector))
    }
}
