/*
 * Draws the inner row of the export button from a boolean state that it only reads. When the state
 * is true, it shows a small white spinner, a gap and a progress label; otherwise it shows only the
 * static label.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Content row drawn inside the Export all data button: spinner + progress label while running, static label otherwise. */
@Composable
internal fun RowScope.ExportButtonContent(isExporting: MutableState<Boolean>) {
    // Reading the state here makes the row recompose whenever the flag flips.
    if (isExporting.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
        Spacer(modifier = Modifier.width(8.dp))
    }
    Text(
        if (isExporting.value) "Preparing export…" else "Export all data (JSON)",
    )
}
