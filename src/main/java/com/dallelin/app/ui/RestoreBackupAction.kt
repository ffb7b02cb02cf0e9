package com.dallelin.app.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/** Launches the document picker for a backup file. */
internal class RestoreBackupAction(val restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>) : () -> Unit {
    override fun invoke() {
        restoreLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
    }
}
