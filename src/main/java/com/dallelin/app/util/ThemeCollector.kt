/*
 * Maps each Preferences snapshot to the stored AppThemeOption, defaulting to SYSTEM.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import com.dallelin.app.ui.theme.AppThemeOption

import kotlinx.coroutines.flow.FlowCollector

internal class ThemeCollector(
    private val downstream: FlowCollector<AppThemeOption>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val name = value[SettingsManager.THEME_KEY] ?: AppThemeOption.SYSTEM.name
        // valueOf throws IllegalArgumentException for a name matching no constant, and runCatching
        // turns that into SYSTEM instead of failing collection.
        val option = runCatching { AppThemeOption.valueOf(name) }.getOrDefault(AppThemeOption.SYSTEM)
        downstream.emit(option)
    }
}
