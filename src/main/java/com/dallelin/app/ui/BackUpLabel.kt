/*
 * Composable label for the backup button that reads the same two states BackUpAction writes.
 * Reading them inside Content makes Compose redraw the label when BackUpAction changes them.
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

internal class BackUpLabel(private val isBackingUp: MutableState<Boolean>, private val justBackedUp: MutableState<Boolean>) {
    /**
     * Because this is a RowScope extension, it must be called inside a Row, where the spinner,
     * spacer and text sit side by side.
     */
    @Composable
    fun RowScope.Content() {
        // The spinner and spacer are shown only while backing up.
        if (isBackingUp.value) {
            CircularProgressIndicator(
                modifier    = Modifier.size(16.dp),
                color       = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            when {
                // isBackingUp is checked first, so progress wins even if justBackedUp is still true.
                isBackingUp.value -> "Backing up…"
                // This flag stays true after a backup, so the label keeps showing this text until
                // the next backup starts.
                justBackedUp.value -> "Backed up"
                else             -> "Back up now"
            }
        )
    }
}
