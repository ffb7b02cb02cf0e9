/*
 * Turns each Boolean callback into a coroutine launched on scope that stores the budget-caps flag
 * through applyBudgetCapsEnabled.
 */
package com.dallelin.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class BudgetCapsToggle(
    private val scope: CoroutineScope,
    private val context: Context,
) : Function1<Boolean, Unit> {

    override fun invoke(enabled: Boolean) {
        // invoke returns at once, and if scope is already cancelled the write never runs.
        scope.launch {
            applyBudgetCapsEnabled(context, enabled)
        }
    }
}
