/*
 * A composable that runs a one-shot coroutine keyed on the shared text. The coroutine parses the
 * text, may write a pending row through the database DAO, starts one of two activities and then
 * calls onDone. A navigated flag is written by that coroutine and read by the UI, so the spinner
 * label changes once a target activity is chosen.
 */
package com.dallelin.app.ui

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.parser.TransactionParser

/**
 * Transient landing screen hit when another app sends text via Android Share.
 * Parses the message: if valid, saves it and opens the describe screen; if not,
 * opens manual entry with the text pre-filled. Either way it then navigates away.
 */
@Composable
fun ShareEntryScreen(sharedText: String, onDone: () -> Unit) {
    val context = LocalContext.current
    // remember keeps this flag across recompositions, and because Text reads it, setting it from
    // the coroutine triggers a recomposition with the new label.
    val navigated = remember { mutableStateOf(false) }

    // Keying on sharedText means plain recompositions do not relaunch the effect, so the row is
    // not inserted twice; a different text, or re-entering composition, runs it again.
    LaunchedEffect(sharedText) {
        // A null result is how the parser reports unrecognised text, and it routes to the
        // manual-entry branch.
        val parsed = TransactionParser.parse(sharedText)
        val dao = AppDatabase.getInstance(context).transactionDao()
        if (parsed != null) {
            // Saved pending; the returned id is passed as EXTRA_TRANSACTION_ID so the describe
            // screen opens this exact row.
            val id = dao.insert(
                TransactionEntity(
                    direction = parsed.direction,
                    category = parsed.category,
                    amount = parsed.amount,
                    counterparty = parsed.counterparty,
                    counterpartyPhone = parsed.counterpartyPhone,
                    balanceAfter = parsed.balanceAfter,
                    rawMessage = sharedText,
                    smsTimestamp = System.currentTimeMillis(),
                    isTransfer = parsed.isTransfer,
                    fromClipboard = true,
                    isPending = true,
                    originalCurrency = parsed.originalCurrency,
                    originalAmount = parsed.originalAmount
                )
            )
            // Set before startActivity, so "Opening…" shows while the next activity launches.
            navigated.value = true
            // FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is not an Activity.
            val describe = Intent(context, DescribeActivity::class.java)
                .putExtra(DescribeActivity.EXTRA_TRANSACTION_ID, id)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(describe)
            onDone()
        } else {
            // No row is written on this path; the raw text is handed over only as an extra for the
            // user to complete.
            navigated.value = true
            val manual = Intent(context, ManualEntryActivity::class.java)
                .putExtra(ManualEntryActivity.EXTRA_PREFILL_RAW_TEXT, sharedText)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(manual)
            onDone()
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            CircularProgressIndicator()
            Spacer(Modifier.height(12.dp))
            // Shows "Reading message…" until a branch sets navigated.
            Text(if (navigated.value) "Opening…" else "Reading message…")
        }
    }
}
