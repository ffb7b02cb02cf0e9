/*
 * Writes spreadsheet bytes to a cache file and hands that file to a chooser through a content URI;
 * nothing is kept between calls to run.
 */
package com.dallelin.app.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.dallelin.app.util.DataExporter
import java.io.File

/**
 * Builds the export XLSX bytes, writes them to `cacheDir/exports/Doh-Sasa-transactions.xlsx`,
 * and opens the system share sheet with a FileProvider content:// URI.
 */
internal class ExportXlsxShare(val context: Context) {
    suspend fun run() {
        val bytes = DataExporter.buildExportXlsx(context)
        val exportDir = File(context.cacheDir, "exports").apply { mkdirs() }
        // The fixed name means each export overwrites the previous file instead of piling up
        // copies.
        val outFile = File(exportDir, "Doh-Sasa-transactions.xlsx")
        outFile.writeBytes(bytes)
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            outFile,
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            putExtra(Intent.EXTRA_STREAM, uri)
            // Without this grant, the receiving app cannot read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Send to Sheets or Excel"))
    }
}
