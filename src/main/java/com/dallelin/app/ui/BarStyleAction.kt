/*
 * Sets the shared chart style to bar each time this callback is invoked.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class BarStyleAction(private val chartStyle: MutableState<ChartStyle>) : () -> Unit {
    override fun invoke() {
        chartStyle.value = ChartStyle.BAR
    }
}
