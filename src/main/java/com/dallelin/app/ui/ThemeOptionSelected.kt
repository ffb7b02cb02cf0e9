/*
 * Theme picker callback that passes the chosen option to applyTheme inside a coroutine launched in
 * the given scope, so invoke returns at once.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.ui.theme.AppThemeOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ThemeOptionSelected(private val scope: CoroutineScope, private val context: Context) : (AppThemeOption) -> Unit {
    override fun invoke(option: AppThemeOption) {
        scope.launch { applyTheme(context, option) }
    }
}
