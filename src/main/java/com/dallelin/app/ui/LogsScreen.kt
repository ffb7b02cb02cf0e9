/*
 * Shows the stored log entries under the install ID and lets the user share all of them as plain
 * text through the system share sheet. LogsScreen keeps no state of its own: its caller supplies
 * the list and the ID, and the export text is built from that same list only when the button is
 * pressed. LogRow draws each entry, and both the export and the rows format timestamps with the
 * one shared formatter.
 */
package com.dallelin.app.ui

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.LogEntity
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.ReminderRedText
import com.dallelin.app.ui.theme.SurfaceAlt
import com.dallelin.app.ui.theme.WarnAmber
import com.dallelin.app.util.Brand
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale


/**
 * Created once with the default locale at first use, so month names do not follow a later locale
 * change; timestamps are wrapped in Date, so they are read as epoch milliseconds.
 */
private val timeFormatter = SimpleDateFormat("dd MMM HH:mm:ss", Locale.getDefault())

@Composable
fun LogsScreen(logs: List<LogEntity>, installId: String) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Logs", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)

        Spacer(Modifier.height(4.dp))
        Text("This install's ID: $installId", color = InkSoft, fontSize = 12.sp)
        Text(
            "A new ID is generated automatically for every fresh download or reinstall — useful for telling logs from different phones apart.",
            color = InkSoft, fontSize = 11.sp,
        )

        Spacer(Modifier.height(12.dp))
        // The text is assembled at click time from the list given at the last recomposition:
        // header lines, a "---" separator, then one "[time] LEVEL tag: message" line per entry in
        // list order.
        Button(onClick = {
            val text = buildString {
                append("${Brand.NAME} log export\n")
                append("Developed by Example Studio\n")
                append("© 2026 ${Brand.NAME}. All rights reserved.\n")
                append("Install ID: $installId\n")
                append("Entries: ${logs.size}\n")
                append("---\n")
                logs.forEach { e ->
                    append("[${timeFormatter.format(Date(e.timestamp))}] ${e.level} ${e.tag}: ${e.message}\n")
                }
            }
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, "${Brand.NAME} log export")
                putExtra(Intent.EXTRA_TEXT, text)
            }
            context.startActivity(Intent.createChooser(send, "Share logs"))
        }) {
            Text("Share logs")
        }

        Spacer(Modifier.height(14.dp))

        // An empty list gets a centered placeholder that fills the remaining space instead of an
        // empty LazyColumn.
        if (logs.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No log entries yet.", color = InkSoft, fontSize = 13.sp)
            }
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keying rows by id keeps each row's identity when entries are added or removed;
                // ids must be unique, because LazyColumn throws on duplicate keys.
                items(logs, key = { it.id }) { entry ->
                    LogRow(entry)
                }
            }
        }
    }
}

@Composable
private fun LogRow(entry: LogEntity) {
    // Matching is exact and case-sensitive, so any other level string, such as "INFO" or "error",
    // falls back to InkSoft.
    val levelColor = when (entry.level) {
        "ERROR" -> ReminderRedText
        "WARN" -> WarnAmber
        else -> InkSoft
    }
    // Clipping comes before background so the fill gets rounded corners, and padding comes after
    // it so the spacing sits inside the tinted area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(6.dp))
            .background(SurfaceAlt)
            .padding(10.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(entry.level, color = levelColor, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(timeFormatter.format(Date(entry.timestamp)), color = InkSoft, fontSize = 11.sp)
            Text(entry.tag, color = InkSoft, fontSize = 11.sp)
        }
        Text(entry.message, color = Ink, fontSize = 13.sp)
    }
}
