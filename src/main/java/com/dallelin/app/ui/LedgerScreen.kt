/*
 * Shows the ledger as one lazy list built from three view-model flows: entries waiting for a
 * description, the main ledger, and ignored entries behind a toggle. Tapping a row opens
 * DescribeActivity with that entry's id. Restore calls unignore and reports through onMessage.
 * TransactionRow draws every entry and reads the SIM label settings as flows, so a renamed SIM
 * shows up without reloading the entry.
 */
package com.dallelin.app.ui

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.BuildConfig
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowGreen
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.ReminderRedBg
import com.dallelin.app.ui.theme.ReminderRedText
import com.dallelin.app.ui.theme.Surface
import com.dallelin.app.util.SettingsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Ledger tab: entries waiting for a description, the described ledger, and the ignored ones with restore. */
@Composable
fun LedgerScreen(viewModel: LedgerViewModel, onMessage: (String) -> Unit) {
    val context = LocalContext.current
    // Each flow is collected as state, so any change to the stored entries recomposes the list.
    val transactions by viewModel.transactions.collectAsState()
    val pending by viewModel.pending.collectAsState()
    val ignored by viewModel.ignored.collectAsState()
    // Held only by remember, so the ignored section starts folded again when the screen re-enters
    // composition.
    var showIgnored by remember { mutableStateOf(false) }
    val onDescribe: (Long) -> Unit = { id ->
        context.startActivity(Intent(context, DescribeActivity::class.java).putExtra(DescribeActivity.EXTRA_TRANSACTION_ID, id))
    }
    // Ignoring leaves the pending flag set, so an ignored entry is listed under ignored only.
    val waiting = pending.filter { !it.ignored }
    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Background).padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (waiting.isNotEmpty()) {
            item { Text("Waiting for a description (${waiting.size})", fontWeight = FontWeight.Bold, color = ReminderRedText) }
            // LazyColumn throws on duplicate keys; the p and i prefixes keep the same id in the
            // waiting and ignored sections from clashing.
            items(waiting, key = { "p${it.id}" }) { t -> TransactionRow(t) { onDescribe(t.id) } }
        }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Ledger", fontWeight = FontWeight.Bold, color = Ink)
                TextButton(onClick = { context.startActivity(Intent(context, CashEntryActivity::class.java)) }) { Text("Log cash") }
            }
        }
        if (transactions.isEmpty()) item { Text("No entries yet.", color = InkSoft, fontSize = 13.sp) }
        // The main ledger uses the index-based items overload; helpers build the key, content-type
        // and row lambdas from the list and the describe callback.
        items(
            transactions.size,
            ledgerItemKey(transactionIdKey, transactions),
            ledgerItemContentType(ledgerNullContentType, transactions),
            ledgerTransactionItem(transactions, onDescribe)
        )
        if (ignored.isNotEmpty()) {
            item {
                TextButton(onClick = { showIgnored = !showIgnored }) {
                    Text("${if (showIgnored) "Hide" else "Show"} ignored (${ignored.size})")
                }
            }
            if (showIgnored) items(ignored, key = { "i${it.id}" }) { t ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { TransactionRow(t) {} }
                    // The message is shown right after unignore is called; the row itself leaves
                    // this section only when the ignored flow emits a list without it.
                    TextButton(onClick = {
                        viewModel.unignore(t.id)
                        onMessage("Entry restored to your ledger")
                    }) { Text("Restore") }
                }
            }
        }
    }
}

/**
 * SimpleDateFormat is not thread-safe, and this shared instance is used only from composition; the
 * locale is fixed when the property is first initialised, so a later locale change is not picked
 * up.
 */
private val rowDateFormat = SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault())

/** One entry: tag and counterparty, signed amount, description or category, then direction, date, transfer mark and SIM label. */
@Composable
fun TransactionRow(transaction: TransactionEntity, onDescribe: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one flow across recompositions instead of making and re-collecting a new one
    // each time; labels stay hidden until the setting loads, since the start value is false.
    val simOn by remember { SettingsManager.simLabelsEnabledFlow(context) }.collectAsState(false)
    // With a slot, that slot's live label is collected, starting from the label stored on the
    // entry; with no slot, or a null live label, the stored label is used.
    val sim = transaction.simSlot?.let { slot -> remember(slot) { SettingsManager.simLabelFlow(context, slot) }.collectAsState(transaction.simLabel).value } ?: transaction.simLabel
    // Any direction other than exactly "in" counts as money out, so it gets a minus sign and the
    // Paid label.
    val isIn = transaction.direction == "in"
    // (AD) marks an entry detected from an SMS; builds without auto-detect call every entry (M).
    val tag = if (!transaction.manualEntry && BuildConfig.SMS_AUTO_DETECT_AVAILABLE) "(AD)" else "(M)"
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(if (transaction.isPending) ReminderRedBg else Surface)
            .clickable(onClick = onDescribe).padding(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("$tag ${transaction.counterparty}", Modifier.weight(1f), color = Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("${if (isIn) "+" else "-"} ${Formatters.money(transaction.amount)}", color = if (isIn) FlowGreen else Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
        // Otherwise the description and category are joined by a dot, e.g. "lunch" and "Food" give
        // "lunch · Food"; a blank description is dropped, leaving only the category.
        if (transaction.isPending) Text("Needs a description - tap to add one", color = ReminderRedText, fontSize = 12.sp)
        else Text(listOfNotNull(transaction.description?.takeIf { it.isNotBlank() }, transaction.category).joinToString(" · "), color = InkSoft, fontSize = 12.sp)
        // The null parts, a missing transfer mark or a hidden or missing SIM label, are skipped by
        // listOfNotNull, so no stray separators appear.
        Text(
            listOfNotNull(if (isIn) "Received" else "Paid", rowDateFormat.format(Date(transaction.smsTimestamp)), "Transfer".takeIf { transaction.isTransfer }, sim?.takeIf { simOn })
                .joinToString(" · "),
            color = InkSoft, fontSize = 11.sp
        )
    }
}
