/*
 * Toggle callback that stores the checked value as the app-lock setting in a coroutine, so invoke
 * returns before the write finishes.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.util.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppLockToggled(private val scope: CoroutineScope, private val context: Context) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        scope.launch { SettingsManager.setAppLock(context, checked) }
    }
}
