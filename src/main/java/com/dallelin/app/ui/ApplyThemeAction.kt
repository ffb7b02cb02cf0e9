/*
 * Suspends while SettingsManager stores the chosen theme option for this context.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.ui.theme.AppThemeOption
import com.dallelin.app.util.SettingsManager

suspend fun applyTheme(context: Context, option: AppThemeOption) {
    SettingsManager.setTheme(context, option)
}
