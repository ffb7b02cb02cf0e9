package com.dallelin.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets this fill a Button's content slot directly.
 */
val disableBatteryOptimizationLabel: @Composable RowScope.() -> Unit = {
    Text("Disable battery optimization")
}
