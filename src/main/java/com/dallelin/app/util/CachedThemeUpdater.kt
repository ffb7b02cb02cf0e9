/*
 * A suspend function object that stores every option it receives in
 * SettingsManager.cachedThemeOption, replacing the previous one.
 */
package com.dallelin.app.util

import com.dallelin.app.ui.theme.AppThemeOption

internal class CachedThemeUpdater : suspend (AppThemeOption) -> Unit {
    override suspend fun invoke(option: AppThemeOption) {
        SettingsManager.cachedThemeOption = option
    }
}
