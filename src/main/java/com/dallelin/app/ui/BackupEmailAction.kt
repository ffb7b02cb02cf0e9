package com.dallelin.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Launches the backup-email share coroutine in the given scope. */
internal class BackupEmailAction(val scope: CoroutineScope, val context: Context) : () -> Unit {
    override fun invoke() {
        // The JSON build and file write run on whatever dispatcher the scope uses.
        scope.launch { BackupEmailShare(context).run() }
    }
}
