/*
 * Row-scoped composable lambda emitting just one fixed "Open shopping notes" text.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val openShoppingNotesLabel: @Composable RowScope.() -> Unit = {
    Text("Open shopping notes")
}
