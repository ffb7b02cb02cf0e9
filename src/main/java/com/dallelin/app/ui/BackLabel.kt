/*
 * Row-scoped composable lambda that shows a fixed "← Back" text label.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val backLabel: @Composable RowScope.() -> Unit = {
    Text("← Back")
}
