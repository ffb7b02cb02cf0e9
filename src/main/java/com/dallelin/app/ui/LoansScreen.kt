/*
 * Shows the user's loans as a scrolling list of active loans followed by settled ones, both
 * streamed from the app database's loan DAO and collected as Compose state. Two pieces of screen
 * state drive the dialogs: a flag opens AddLoanDialog, and a held LoanEntity opens
 * RecordPaymentDialog for that loan. Dialog callbacks pass the entered values to coroutines on the
 * screen's scope, which write through the DAO. The streams then emit again and the list
 * recomposes. LoanCard draws one loan with its remaining balance and a repayment progress bar.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.LoanEntity
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlueDark
import com.dallelin.app.ui.theme.FlowGreen
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.Surface
import com.dallelin.app.ui.theme.SurfaceAlt
import kotlinx.coroutines.launch

/**
 * Both lists start empty until their streams first emit. On the first frame the empty-state hint
 * can therefore show briefly even when loans exist.
 */
@Composable
fun LoansScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one DAO handle while the screen stays in composition, instead of looking it
    // up on every recomposition.
    val dao = remember { AppDatabase.getInstance(context).loanDao() }
    // The flow is remembered so that recomposition keeps the same subscription. Calling the DAO
    // inline would give collectAsState a new flow each time and restart collection.
    val active by remember { dao.getActiveLoans() }.collectAsState(initial = emptyList())
    val paid by remember { dao.getPaidLoans() }.collectAsState(initial = emptyList())
    val showAddDialog = remember { mutableStateOf(false) }
    val paymentLoan = remember { mutableStateOf<LoanEntity?>(null) }
    // The header is built once and given the flag's MutableState rather than its current value, so
    // it keeps referring to the same state across recompositions.
    val header = remember { LoansHeaderItem(showAddDialog) }

    Box(modifier = Modifier.fillMaxSize().background(Background)) {
        LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            // The key lambdas run later, when the states may already hold newer lists, so this block
            // and its lambdas all read the lists once, here.
            val activeNow = active
            val paidNow = paid
            item { header(this) }
            if (activeNow.isEmpty()) item { Text("No active loans. Tap + to add one.", fontSize = 13.sp, color = InkSoft) }
            val activeRow = LoanListItemContent(activeNow, paymentLoan)
            // Keys come from each loan, so Compose keeps an item's state attached to the same loan
            // when rows are inserted, removed or reordered.
            items(activeNow.size, key = { LoanIdKeySelector(activeNow[it]) }) { activeRow(this, it) }
            // The Settled heading and its rows are left out entirely while no loan is paid.
            if (paidNow.isNotEmpty()) {
                item { Text("Settled", modifier = Modifier.padding(top = 12.dp), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = Ink) }
                // Settled keys differ from active ones: the two lists refresh apart, so a loan just
                // paid off can be in both for a moment.
                items(paidNow.size, key = { "settled" to LoanIdKeySelector(paidNow[it]) }, itemContent = settledLoanItem(paidNow))
            }
        }
    }

    // The dialog closes at once while the insert runs on the screen's scope, which is cancelled if
    // the screen leaves composition. The starting balance counts fees as owed, e.g. 10,000
    // borrowed plus 1,500 fees starts at 11,500.
    if (showAddDialog.value) AddLoanDialog({ showAddDialog.value = false }) { lender, total, interest ->
        scope.launch { insertLoan(dao, lender, total, interest) }
        showAddDialog.value = false
    }
    // The held entity is the one assigned when the dialog was requested. It is not refreshed from
    // the active list, so the dialog's remaining figure is that snapshot.
    paymentLoan.value?.let { loan ->
        RecordPaymentDialog(loan, { paymentLoan.value = null }) { amount ->
            // recordPayment lowers the balance and marks the loan paid once it reaches zero or
            // below, which moves it to the settled list.
            scope.launch { recordLoanPayment(dao, loan, amount) }
            paymentLoan.value = null
        }
    }
}

@Composable
internal fun LoanCard(loan: LoanEntity, onTap: () -> Unit) {
    // Example: 10,000 borrowed plus 1,500 fees with 8,625 left gives a total of 11,500 and a paid
    // fraction of 1 - 0.75 = 0.25. The clamp keeps the bar in range if the balance drops below
    // zero or rises above the total. A total of zero or less shows an empty bar.
    val total = loan.totalAmount + loan.interestFees
    // Share of the loan, fees included, that has already been repaid
    val paidFraction = if (total > 0) (1 - loan.remainingBalance / total).coerceIn(0.0, 1.0) else 0.0
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Surface).clickable(onClick = onTap).padding(14.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(loan.lenderName, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = Ink)
            // %,.2f groups thousands and keeps two decimals, with separators taken from the
            // device's default locale.
            Text("Ksh %,.2f left".format(loan.remainingBalance), fontSize = 13.sp, color = FlowBlueDark)
        }
        // The fee line appears only when the fee is positive.
        if (loan.interestFees > 0) Text("Includes Ksh %,.2f interest/fees".format(loan.interestFees), fontSize = 11.sp, color = InkSoft)
        Spacer(Modifier.height(8.dp))
        Box(modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(SurfaceAlt)) {
            // The inner bar's width is the paid fraction of the track's width, drawn over the
            // SurfaceAlt track.
            Box(modifier = Modifier.fillMaxWidth(paidFraction.toFloat()).fillMaxHeight().clip(RoundedCornerShape(3.dp)).background(FlowGreen))
        }
        Spacer(Modifier.height(6.dp))
        Text("Tap to record a payment", fontSize = 11.sp, color = InkSoft)
    }
}

/**
 * The field texts are remembered inside the dialog, and LoansScreen removes the dialog from
 * composition when it closes, so each opening starts with blank fields.
 */
@Composable
private fun AddLoanDialog(onDismiss: () -> Unit, onSave: (String, Double, Double) -> Unit) {
    val lender = remember { mutableStateOf("") }
    val totalText = remember { mutableStateOf("") }
    val interestText = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = AddLoanDialogSaveAction(onSave, totalText, interestText, lender)) { Text("Save") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Add a loan") },
        text = {
            Column {
                OutlinedTextField(lender.value, LenderTextChange(lender), modifier = Modifier.fillMaxWidth(), label = { Text("Lender") }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(totalText.value, TotalTextChange(totalText), modifier = Modifier.fillMaxWidth(), label = { Text("Amount borrowed (Ksh)") }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(interestText.value, InterestTextChange(interestText), modifier = Modifier.fillMaxWidth(), label = { Text("Interest / fees (Ksh)") }, singleLine = true)
            }
        }
    )
}

/**
 * The amount starts blank each time the dialog appears, because both Record and Cancel set
 * paymentLoan back to null, which takes the dialog out of composition.
 */
@Composable
private fun RecordPaymentDialog(loan: LoanEntity, onDismiss: () -> Unit, onRecord: (Double) -> Unit) {
    val amountText = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { confirmRecordPayment(onRecord, amountText) }) { Text("Record") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Record a payment — ${loan.lenderName}") },
        text = {
            Column {
                Text("Remaining: Ksh %,.2f".format(loan.remainingBalance), fontSize = 12.sp, color = InkSoft)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(amountText.value, { onAmountTextChange(amountText, it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Amount paid (Ksh)") }, singleLine = true)
            }
        }
    )
}
