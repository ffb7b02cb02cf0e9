/*
 * Switches the shared breakdown mode to description each time this plain callback is invoked.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class DescriptionModeAction(private val breakdownMode: MutableState<BreakdownMode>) : () -> Unit {
    override fun invoke() {
        breakdownMode.value = BreakdownMode.DESCRIPTION
    }
}
