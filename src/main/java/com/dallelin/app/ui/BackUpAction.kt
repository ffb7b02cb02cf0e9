/*
 * Action that runs a local backup in a coroutine and sets two shared Compose states around it,
 * which BackUpLabel reads to pick its spinner and text.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dallelin.app.util.DataExporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BackUpAction(private val scope: CoroutineScope, private val context: Context, private val isBackingUp: MutableState<Boolean>, private val justBackedUp: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // justBackedUp is cleared so the label shows progress, not "Backed up".
            isBackingUp.value  = true
            justBackedUp.value = false
            // The two flags below change only after this call returns, so the label shows progress
            // for the whole backup.
            DataExporter.writeLocalBackup(context)
            isBackingUp.value  = false
            justBackedUp.value = true
        }
    }
}
