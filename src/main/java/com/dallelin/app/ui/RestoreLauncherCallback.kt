/*
 * Works as the callback for a picked backup file. Given a URI, it launches a coroutine in the
 * supplied scope, reads the file as text and hands it to DataExporter.restoreFromJson. The outcome
 * and progress go out through the two shared MutableState holders.
 */
package com.dallelin.app.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.dallelin.app.util.DataExporter
import com.dallelin.app.util.RestoreResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Reads the picked backup file and restores its contents through
 * DataExporter.restoreFromJson.
 */
internal class RestoreLauncherCallback(
    private val scope: CoroutineScope,
    private val context: Context,
    private val isRestoring: MutableState<Boolean>,
    private val restoreResult: MutableState<RestoreResult?>
) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        // A null URI starts nothing and leaves both states untouched.
        uri?.let {
            scope.launch {
                isRestoring.value = true
                // Clears the previous result so that an old outcome is not shown while this
                // restore runs.
                restoreResult.value = null
                try {
                    val json = context.contentResolver.openInputStream(it)?.use { stream ->
                        stream.bufferedReader().readText()
                    }
                    // If the resolver returns no stream, restoreResult stays null.
                    if (json != null) {
                        restoreResult.value = DataExporter.restoreFromJson(context, json)
                    }
                } catch (e: Exception) {
                    // Any failure while reading or restoring becomes a result with zero counts and
                    // a single message.
                    restoreResult.value = RestoreResult(
                        0, 0, 0,
                        listOf("Could not read that file: ${e.message}")
                    )
                } finally {
                    // Runs on success and on failure, so the spinner stops either way.
                    isRestoring.value = false
                }
            }
        }
    }
}
