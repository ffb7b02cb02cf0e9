/*
 * Sets the shared chart style to pie each time this callback is invoked.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class PieStyleAction(private val chartStyle: MutableState<ChartStyle>) : () -> Unit {
    override fun invoke() {
        chartStyle.value = ChartStyle.PIE
    }
}
