/*
 * Maps each Preferences snapshot to the font scale, falling back to
 * SettingsManager.DEFAULT_FONT_SCALE when the key is absent.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class FontScaleCollector(
    private val collector: FlowCollector<Float>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsManager.FONT_SCALE_KEY] ?: SettingsManager.DEFAULT_FONT_SCALE)
    }
}
