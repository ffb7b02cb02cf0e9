/*
 * Sets the shared showShoppingCycle state to true on each click, and nothing here resets it.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

class ShowShoppingCycleClick(
    private val showShoppingCycle: MutableState<Boolean>,
) : Function0<Unit> {

    override fun invoke() {
        showShoppingCycle.value = true
    }
}
