package com.dallelin.app.ui

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.dallelin.app.util.DataExporter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes the current backup JSON to `cacheDir/exports/doh-sasa-backup-YYYY-MM-DD.json` and opens
 * the system share sheet with the file attached via a FileProvider URI. The share type is
 * `message/rfc822`, and a short body explains how to restore from the file later.
 */
internal class BackupEmailShare(val context: Context) {
    suspend fun run() {
        val json = DataExporter.buildExportJson(context)
        val exportsDir = File(context.cacheDir, "exports").apply { mkdirs() }
        // The date uses the device's default locale and time zone.
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            .format(Date())
        // One file per calendar day, so a second backup on the same day overwrites the earlier
        // one.
        val file = File(exportsDir, "doh-sasa-backup-$date.json")
        file.writeText(json)
        // The authority must match a declared FileProvider whose paths cover cacheDir/exports, or
        // getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file,
        )
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_SUBJECT, "Doh-Sasa backup — $date")
            putExtra(
                Intent.EXTRA_TEXT,
                "Backup attached. To restore it later, use Settings > Data export > " +
                    "Restore from backup file and pick this attachment.",
            )
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Back up via email"))
    }
}
