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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.dallelin.app.ui.theme.background
import com.dallelin.app.ui.theme.flowBlueDark
import com.dallelin.app.ui.theme.flowGreen
import com.dallelin.app.ui.theme.ink
import com.dallelin.app.ui.theme.inkSoft
import com.dallelin.app.ui.theme.surface
import com.dallelin.app.ui.theme.surfaceAlt
import kotlinx.coroutines.launch

@Composable
fun LoansScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dao = remember { AppDatabase.getInstance(context).loanDao() }
    // Both lists start empty until the first database emission, so the empty-state row can show
    // briefly.
    val active by dao.getActiveLoans().collectAsState(initial = emptyList())
    val paid by dao.getPaidLoans().collectAsState(initial = emptyList())
    var showAddDialog by remember { mutableStateOf(false) }
    var paymentLoan by remember { mutableStateOf<LoanEntity?>(null) }

    Box(modifier = Modifier.fillMaxSize().background(background)) {
        LazyColumn(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            item {
                Button(onClick = { showAddDialog = true }) {}
            }
            if (active.isEmpty()) item {  }
            // Keying rows by id keeps each row's state with its loan when the list changes. Only
            // active loans open the payment dialog.
            items(active, key = { it.id }) { loan -> LoanCard(loan, { paymentLoan = loan }) }
            if (paid.isNotEmpty()) {
                item {  }
                // Paid loans get a no-op tap.
                items(paid, key = { it.id }) { loan -> LoanCard(loan, {}) }
            }
        }
    }

    // The dialog closes at once while the insert runs on the screen's scope, which is cancelled if
    // the screen leaves composition.
    if (showAddDialog) AddLoanDialog({ showAddDialog = false }) { lender, total, interest ->
        scope.launch {
            // The starting balance counts fees as owed, e.g. 10,000 borrowed plus 1,500 fees
            // starts at 11,500.
            dao.insert(LoanEntity(lenderName = lender, totalAmount = total, interestFees = interest, remainingBalance = total + interest))
        }
        showAddDialog = false
    }
    paymentLoan?.let { loan ->
        RecordPaymentDialog(loan, { paymentLoan = null }) { amount ->
            scope.launch {
                // The balance never drops below zero, so an overpayment closes the loan: 500 left
                // and 800 paid gives 0, not -300. The update uses the loan as it was when the
                // dialog opened, and copy keeps every other field.
                dao.update(loan.copy(remainingBalance = (loan.remainingBalance - amount).coerceAtLeast(0.0)))
            }
            paymentLoan = null
        }
    }
}

@Composable
private fun LoanCard(loan: LoanEntity, onTap: () -> Unit) {
    // For example, 10,000 + 1,500 = 11,500 owed with 2,875 left gives 0.75 repaid. The zero guard
    // avoids dividing by zero, and the clamp keeps the bar width within 0..1 if the balance
    // exceeds the total.
    val total = loan.totalAmount + loan.interestFees
    // Share of the loan, fees included, that has already been repaid
    val paidFraction = if (total > 0) (1 - loan.remainingBalance / total).coerceIn(0.0, 1.0) else 0.0
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(surface).clickable(onClick = onTap).padding(14.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(loan.lenderName, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = ink)
            // "%,.2f" adds digit grouping and two decimals in the default locale, e.g. 1,234.50.
            Text("Ksh %,.2f left".format(loan.remainingBalance), fontSize = 13.sp, color = flowBlueDark)
        }
        if (loan.interestFees > 0) Text("Includes Ksh %,.2f interest/fees".format(loan.interestFees), fontSize = 11.sp, color = inkSoft)
        Spacer(Modifier.height(8.dp))
        Box(modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)).background(surfaceAlt)) {
            Box(modifier = Modifier.fillMaxWidth(paidFraction.toFloat()).fillMaxHeight().clip(RoundedCornerShape(3.dp)).background(flowGreen))
        }
        Spacer(Modifier.height(6.dp))
        Text("Tap to record a payment", fontSize = 11.sp, color = inkSoft)
    }
}

@Composable
private fun AddLoanDialog(onDismiss: () -> Unit, onSave: (String, Double, Double) -> Unit) {
    var lender by remember { mutableStateOf("") }
    var totalText by remember { mutableStateOf("") }
    var interestText by remember { mutableStateOf("") }
    // Save does nothing, and the dialog stays open, until the lender is non-blank and the total
    // parses. A blank or unparsable fee counts as 0.0.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                val total = totalText.toDoubleOrNull()
                if (lender.isNotBlank() && total != null) onSave(lender, total, interestText.toDoubleOrNull() ?: 0.0)
            }) {}
        },
        dismissButton = { TextButton(onClick = onDismiss) {} },
        title = {  },
        text = {
            Column {
                OutlinedTextField(lender, { lender = it }, modifier = Modifier.fillMaxWidth(), label = {  }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(totalText, { totalText = it }, modifier = Modifier.fillMaxWidth(), label = {  }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(interestText, { interestText = it }, modifier = Modifier.fillMaxWidth(), label = {  }, singleLine = true)
            }
        }
    )
}

@Composable
private fun RecordPaymentDialog(loan: LoanEntity, onDismiss: () -> Unit, onRecord: (Double) -> Unit) {
    var amountText by remember { mutableStateOf("") }
    // An unparsable amount is ignored and the dialog stays open.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { amountText.toDoubleOrNull()?.let { onRecord(it) } }) {} },
        dismissButton = { TextButton(onClick = onDismiss) {} },
        title = { Text("Record a payment — ${loan.lenderName}") },
        text = {
            Column {
                Text("Remaining: Ksh %,.2f".format(loan.remainingBalance), fontSize = 12.sp, color = inkSoft)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(amountText, { amountText = it }, modifier = Modifier.fillMaxWidth(), label = {  }, singleLine = true)
            }
        }
    )
}
