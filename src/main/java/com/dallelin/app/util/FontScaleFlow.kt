/*
 * Turns a Preferences flow into a Float flow through FontScaleCollector, so each upstream snapshot
 * produces one scale, with repeats not filtered.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FontScaleFlow(
    private val source: Flow<Preferences>
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        source.collect(FontScaleCollector(collector))
    }
}
