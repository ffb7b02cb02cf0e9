package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dallelin.app.util.DataExporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BackUpAction(private val scope: CoroutineScope, private val context: Context, private val isSyncing: MutableState<Boolean>, private val justSynced: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // justSynced is cleared so the label shows progress, not "Backed up".
            isSyncing.value  = true
            justSynced.value = false
            DataExporter.writeLocalBackup(context)
            // Reached only if the backup returns without throwing.
            isSyncing.value  = false
            justSynced.value = true
        }
    }
}
