package com.dallelin.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.dallelin.app.util.DataExporter

/**
 * Builds the export JSON and opens the system share sheet with it as plain text. Sets the
 * shared [MutableState] driving the Export button while the export is in flight.
 */
internal class ExportJsonShare(val context: Context, val isExporting: MutableState<Boolean>) {
    suspend fun run() {
        isExporting.value = true
        try {
            val exportText = DataExporter.buildExportJson(context)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "Doh-Sasa data export")
                // The whole export goes inline as text, not as a file.
                putExtra(Intent.EXTRA_TEXT, exportText)
            }
            context.startActivity(Intent.createChooser(shareIntent, "Export data (email, files, etc.)"))
        } finally {
            // Runs even if building the JSON or startActivity throws, or the coroutine is
            // cancelled, so the button cannot stay in its progress state.
            isExporting.value = false
        }
    }
}
