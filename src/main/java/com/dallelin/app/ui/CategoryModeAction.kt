/*
 * Switches the shared breakdown mode to category each time this plain callback is invoked.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class CategoryModeAction(private val breakdownMode: MutableState<BreakdownMode>) : () -> Unit {
    override fun invoke() {
        breakdownMode.value = BreakdownMode.CATEGORY
    }
}
