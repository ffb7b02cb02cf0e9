/*
 * Adapts a Preferences flow into a Flow<AppThemeOption>: each collect wraps the caller in a new
 * ThemeCollector, so upstream runs only while collected.
 */
package com.dallelin.app.util

import androidx.datastore.preferences.core.Preferences

import com.dallelin.app.ui.theme.AppThemeOption

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ThemeFlow(
    private val upstream: Flow<Preferences>
) : Flow<AppThemeOption> {
    override suspend fun collect(collector: FlowCollector<AppThemeOption>) {
        upstream.collect(ThemeCollector(collector))
    }
}
