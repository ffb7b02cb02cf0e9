/*
 * Opens for one transaction id from the intent and shows a form to describe it, pick a category,
 * attach a receipt and choose whether it counts in totals. Two effects run at start: one loads the
 * autofill lookup, and the other loads the transaction from the database and prefills the form. A
 * stored description, category and flags come first; for an undescribed transaction, a
 * counterparty suggestion may follow. While the user types, the category keeps being guessed from
 * the text until a category is set by hand or by prefill. Save and Ignore hand the current values
 * to task objects, while Later or Cancel only closes the screen.
 */
package com.dallelin.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.ui.theme.DalleLinTheme
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.FlowBlueContainer
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.ReminderRedText
import com.dallelin.app.util.Categories
import com.dallelin.app.util.CategoryAutofill
import kotlinx.coroutines.launch

/** Lets the user describe the transaction given by [EXTRA_TRANSACTION_ID]. */
class DescribeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as −1, and any negative id closes the activity before any UI is
        // set.
        val id = intent.getLongExtra(EXTRA_TRANSACTION_ID, -1L)
        if (id < 0) {
            finish()
            return
        }
        setContent {
            DalleLinTheme {
                // Saving and ignoring cancel this id's notification, while "Later" leaves it showing.
                DescribeScreen(
                    transactionId = id,
                    onSaved = {
                        NotificationHelper.cancel(this, id)
                        finish()
                    },
                    onIgnored = {
                        NotificationHelper.cancel(this, id)
                        finish()
                    },
                    onCancel = { finish() },
                )
            }
        }
    }

    companion object {
        /**
         * Callers must store a Long under this key, because it is read with getLongExtra.
         */
        const val EXTRA_TRANSACTION_ID = "extra_transaction_id"
    }
}

/**
 * Shows a spinner until the transaction is loaded. If getById returns null, the spinner stays
 * because transaction remains null.
 */
@Composable
fun DescribeScreen(transactionId: Long, onSaved: () -> Unit, onIgnored: () -> Unit, onCancel: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var transaction by remember { mutableStateOf<TransactionEntity?>(null) }
    var description by remember { mutableStateOf("") }
    var includeInSummary by remember { mutableStateOf(true) }
    // This and the next two states are kept as State objects, not only as delegates, so
    // optionSelectAction can be handed the states themselves.
    val categoryState = remember { mutableStateOf(Categories.OPTIONS.first()) }
    var category by categoryState
    val menuState = remember { mutableStateOf(false) }
    var categoryMenuExpanded by menuState
    val chosenState = remember { mutableStateOf(false) }
    var categoryManuallyChosen by chosenState
    var receiptPhotoUri by remember { mutableStateOf<String?>(null) }
    // Stays empty until loadLookup returns, so text typed before then is checked against an empty
    // list.
    var autofillLookup by remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    var counterpartySuggestionApplied by remember { mutableStateOf<CategoryAutofill.CounterpartySuggestion?>(null) }

    // Keyed on Unit, so it runs once while the screen stays in composition.
    LaunchedEffect(Unit) { autofillLookup = CategoryAutofill.loadLookup(context) }

    // Keyed on the id, so it runs again and overwrites the form fields if the id changes.
    LaunchedEffect(transactionId) {
        val tx = AppDatabase.getInstance(context).transactionDao().getById(transactionId)
        transaction = tx
        description = tx?.description ?: ""
        includeInSummary = tx?.includeInSummary ?: true
        receiptPhotoUri = tx?.receiptPhotoUri
        // A stored category is taken only if it is one of the known options. It is then marked as
        // chosen so typing no longer replaces it; otherwise the first option stays.
        tx?.category?.takeIf { it in Categories.OPTIONS }?.let {
            category = it
            categoryManuallyChosen = true
        }
        // Runs after the stored values. If the description is blank, a counterparty suggestion
        // replaces the description and, when its category is a known option, also replaces a
        // stored category.
        if (tx != null && tx.description.isNullOrBlank()) {
            val suggestion = CategoryAutofill.suggestForCounterparty(context, tx.counterparty)
            if (suggestion != null) {
                description = suggestion.description
                counterpartySuggestionApplied = suggestion
                if (suggestion.category in Categories.OPTIONS) {
                    category = suggestion.category
                    categoryManuallyChosen = true
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp)
    ) {
        val tx = transaction
        // A null transaction counts as not yet described, so the header and buttons default to the
        // first-time wording.
        val isEdit = tx?.described == true
        Text(
            text = if (isEdit) "Edit description" else "What was this for?",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(12.dp))
        if (tx == null) {
            CircularProgressIndicator()
        } else {
            Text(
                if (tx.direction == "in") "Received from ${tx.counterparty}" else "Paid to ${tx.counterparty}"
            )
            // %.2f uses the default locale, so the decimal separator follows device settings, for
            // example 1500 shows as 1500.00.
            Text("Amount: Ksh %.2f".format(tx.amount))
            Spacer(Modifier.height(20.dp))
            counterpartySuggestionApplied?.let { suggestion ->
                Text(
                    "Suggested from ${suggestion.timesSeen} past transactions with ${tx.counterparty} — edit or clear if this one's different.",
                    color = InkSoft,
                    fontSize = 12.sp
                )
                Spacer(Modifier.height(8.dp))
            }
            OutlinedTextField(
                value = description,
                onValueChange = { newValue ->
                    description = newValue
                    // Keep guessing the category from the text until the user picks one
                    if (!categoryManuallyChosen) {
                        // When suggest returns null the current category is kept, so a guess made
                        // earlier survives until a later one replaces it.
                        CategoryAutofill.suggest(newValue, autofillLookup)?.let { category = it }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Description") },
                placeholder = { Text("e.g. Groceries, rent, airtime") }
            )
            Spacer(Modifier.height(16.dp))
            Text("Category", color = InkSoft, fontSize = 12.sp)
            Spacer(Modifier.height(6.dp))
            Box {
                OutlinedButton(
                    onClick = { categoryMenuExpanded = true },
                    modifier = Modifier.fillMaxWidth()
                ) { Text(category) }
                DropdownMenu(expanded = categoryMenuExpanded, onDismissRequest = { categoryMenuExpanded = false }) {
                    Categories.OPTIONS.forEach { option ->
                        DropdownMenuItem(
                            text = { OptionText(option) },
                            onClick = { optionSelectAction(option, categoryState, chosenState, menuState) }
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            ReceiptPhotoField(photoUri = receiptPhotoUri, onPhotoChanged = { receiptPhotoUri = it })
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Include in summary totals", color = Ink, fontSize = 13.sp)
                    Text(
                        "Turn off if this was picked up correctly as a real transaction, but you don't want it counted in your totals, charts, or insights.",
                        color = InkSoft,
                        fontSize = 11.5.sp
                    )
                }
                Switch(
                    checked = includeInSummary,
                    onCheckedChange = { includeInSummary = it },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = FlowBlue,
                        checkedTrackColor = FlowBlueContainer
                    )
                )
            }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.Top) {
                // Disabled while the description is blank, and the click checks again.
                // Whitespace-only text such as "  " does not count.
                Button(
                    enabled = description.isNotBlank(),
                    onClick = {
                        if (description.isNotBlank()) {
                            scope.launch {
                                // The task gets the values current at click time, including the
                                // non-null tx and isEdit, and is handed onSaved.
                                SaveDescriptionTask(context, tx, isEdit, onSaved, description, category, includeInSummary, receiptPhotoUri).execute()
                            }
                        }
                    }
                ) { Text(if (isEdit) "Update" else "Save") }
                Spacer(Modifier.width(12.dp))
                // For an undescribed transaction this reads "Later". In both wordings it only
                // calls onCancel, which finishes without cancelling the notification.
                OutlinedButton(onClick = onCancel) { Text(if (isEdit) "Cancel" else "Later") }
            }
            // Ignoring is offered only for transactions not yet described.
            if (!isEdit) {
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = { scope.launch { MarkIgnoredTask(context, tx, onIgnored).execute() } }) { Text("Ignore this transaction") }
                Spacer(Modifier.height(4.dp))
                Text(
                    "If you skip this, you'll be reminded again until it's described or ignored.",
                    color = ReminderRedText,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
