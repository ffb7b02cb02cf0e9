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

/**
 * Both flags are read during composition, so a change to either recomposes the label.
 */
internal class BackUpLabel(private val isSyncing: MutableState<Boolean>, private val justSynced: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        // The spinner and spacer are shown only while syncing.
        if (isSyncing.value) {
            CircularProgressIndicator(
                modifier    = Modifier.size(16.dp),
                color       = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            when {
                // isSyncing is checked first, so progress wins even if justSynced is still true.
                isSyncing.value -> "Backing up…"
                justSynced.value -> "Backed up"
                else             -> "Back up now"
            }
        )
    }
}
