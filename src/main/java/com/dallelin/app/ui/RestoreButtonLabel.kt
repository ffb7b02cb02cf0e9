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
import androidx.compose.ui.unit.dp

/**
 * Label content for the "Restore from backup file" button: a spinner while
 * the picked file is being restored, and the plain label text otherwise.
 */
@Composable
internal fun RowScope.RestoreButtonLabel(isRestoring: Boolean) {
    // The 8dp spacer is drawn only beside the spinner, so the idle label has no leading gap.
    if (isRestoring) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
    }
    // The text changes along with the spinner, so the label shows the restoring state even where
    // the spinner is small.
    Text(if (isRestoring) "Restoring…" else "Restore from backup file")
}
