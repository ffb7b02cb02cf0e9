/*
 * Suspending wrapper that forwards the budget-caps flag to SettingsManager, so callers need a
 * coroutine.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.util.SettingsManager

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun applyBudgetCapsEnabled(context: Context, enabled: Boolean) {
    SettingsManager.setBudgetCapsEnabled(context, enabled)
}
