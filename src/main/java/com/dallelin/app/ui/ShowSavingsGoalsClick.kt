/*
 * Sets the shared showSavingsGoals state to true on each click, and nothing here resets it.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

class ShowSavingsGoalsClick(
    private val showSavingsGoals: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        showSavingsGoals.value = true
    }
}
