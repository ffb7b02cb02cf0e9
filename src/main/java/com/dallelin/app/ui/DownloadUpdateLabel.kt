/*
 * Row-scoped composable lambda holding a single fixed "Download update" text element.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val downloadUpdateLabel: @Composable RowScope.() -> Unit = {
    Text("Download update")
}
