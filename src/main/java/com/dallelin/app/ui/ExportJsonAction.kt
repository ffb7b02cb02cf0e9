package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the JSON-export share coroutine in the given scope. */
internal class ExportJsonAction(val scope: CoroutineScope, val context: Context, val isExporting: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Cancelling scope cancels the export; the share's finally still resets isExporting.
        scope.launch { ExportJsonShare(context, isExporting).run() }
    }
}
