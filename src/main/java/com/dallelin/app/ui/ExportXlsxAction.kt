package com.dallelin.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the XLSX-export share coroutine in the given scope. */
internal class ExportXlsxAction(val scope: CoroutineScope, val context: Context) : () -> Unit {
    override fun invoke() {
        // Each tap launches a separate export that writes the same output file.
        scope.launch { ExportXlsxShare(context).run() }
    }
}
