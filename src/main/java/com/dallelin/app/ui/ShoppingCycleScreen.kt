/*
 * Builds a Compose screen that shows two views of repeat shopping side by side: a spend-based
 * supermarket cycle worked out from ledger transactions, and an item-based reminder list kept in
 * the shopping item table. Active items and transactions are flows collected into state, so any
 * write to those tables recomposes the screen. Purchase history is instead loaded once for each
 * trigger value and feeds the pattern analyzer, which drives the suggestions. Every button hands
 * its work to a suspend helper or handler object launched on the screen's coroutine scope, and
 * results come back through the collected flows.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.ShoppingItemEntity
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.SurfaceAlt
import com.dallelin.app.util.ShoppingPatternAnalyzer
import com.dallelin.app.util.SupermarketShoppingAnalyzer

import kotlinx.coroutines.launch

/**
 * The only navigation out is onBack, which the back button calls directly.
 */
@Composable
fun ShoppingCycleScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remember keeps one flow instance across recompositions, so collectAsState does not
    // resubscribe on every frame. The list starts empty until the flow first emits.
    val activeItems by remember { AppDatabase.getInstance(context).shoppingItemDao().getActive() }.collectAsState(initial = emptyList())
    val history = remember { mutableStateOf(emptyList<ShoppingItemEntity>()) }
    // Bumped to reload the purchase history after checked items are cleared
    val historyLoadTrigger = remember { mutableStateOf(0) }
    // The effect runs on first composition with key 0 and again each time the counter changes. A
    // new run cancels a load that is still running. getHistory returns a plain list, so later
    // writes show up only after another bump.
    LaunchedEffect(historyLoadTrigger.value) {
        history.value = AppDatabase.getInstance(context).shoppingItemDao().getHistory()
    }
    // This is keyed on the list instance, so detection reruns only when a new history list is
    // assigned.
    val patterns = remember(history.value) { ShoppingPatternAnalyzer.detectPatterns(history.value) }
    // Trimming and lowercasing make " Milk" and "milk" compare equal in the suggestion filter
    // below.
    val activeNames = activeItems.map { it.name.trim().lowercase() }.toSet()
    // Patterns due within a week that aren't already on the active list
    val suggestions = remember(patterns, activeItems) {
        // The <= 7 bound also admits overdue patterns (negative days) and ones due today. For
        // example, a pattern "Bread" due in 3 days is dropped while " bread " is active.
        patterns.filter { ShoppingPatternAnalyzer.daysUntilNext(it) <= 7L && it.name.trim().lowercase() !in activeNames }
    }
    val transactions by remember { AppDatabase.getInstance(context).transactionDao().getAll() }.collectAsState(initial = emptyList())
    // Both analyzer results are keyed on the transactions list, so they are recomputed only when
    // the flow emits a new list.
    val cycle = remember(transactions) { SupermarketShoppingAnalyzer.detectCycle(transactions) }
    // Only the first five trips, in the order the analyzer returns them, are shown.
    val supermarketTrips = remember(transactions) { SupermarketShoppingAnalyzer.findSupermarketTrips(transactions).take(5) }
    val nameInput = remember { mutableStateOf("") }
    val quantityInput = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().background(Background)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("←  Back", color = InkSoft) }
            Spacer(Modifier.width(8.dp))
            Text("Shopping notes", color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        Text("For repeat supermarket-style shopping — groceries, household items, things you buy again and again. Not for one-off bills like parking or a restaurant meal; those don't form a routine, so tracking them here wouldn't predict anything useful.", color = InkSoft, fontSize = 11.5.sp, modifier = Modifier.padding(horizontal = 16.dp))
        Spacer(Modifier.height(8.dp))
        // The cycle card is hidden entirely when the analyzer returns null.
        if (cycle != null) {
            val daysUntilNext = SupermarketShoppingAnalyzer.daysUntilNextTrip(cycle)
            // The branches are checked in order, so any negative value reads "overdue". For
            // example, 4 gives "due in about 4 days".
            val dueLabel = when {
                daysUntilNext < 0 -> "overdue"
                daysUntilNext == 0L -> "due today"
                daysUntilNext == 1L -> "due tomorrow"
                else -> "due in about $daysUntilNext days"
            }
            Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).background(SurfaceAlt, RoundedCornerShape(10.dp)).padding(12.dp)) {
                Text("Your supermarket shopping cycle", color = Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(4.dp))
                // toInt() truncates, so an interval of 6.8 shows as 6. "%,.0f" rounds to a whole
                // number with grouping for the default locale, so 2450.7 becomes "2,451".
                Text("Based on ${cycle.tripCount} real supermarket transactions in your ledger — mostly ${cycle.mostFrequentStore}, about every ${cycle.averageIntervalDays.toInt()} days, averaging Ksh ${"%,.0f".format(cycle.averageSpend)} per trip. Next trip $dueLabel.", color = InkSoft, fontSize = 12.sp)
                Text("This is based on how much and how often you spend, not what you bought — M-Pesa messages don't record individual items.", color = InkSoft, fontSize = 10.5.sp)
            }
            Spacer(Modifier.height(16.dp))
        }
        if (supermarketTrips.isNotEmpty()) {
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text("Recent supermarket trips", color = Ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Spacer(Modifier.height(6.dp))
                // Each entry is destructured into its transaction and a category label, and only
                // the amount and the label are shown.
                supermarketTrips.forEach { (tx, category) ->
                    Text("$category — Ksh ${"%,.0f".format(tx.amount)}", color = InkSoft, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(16.dp))
        }
        Column(Modifier.padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The 2f and 1f weights give the item field two thirds of the row and the quantity
                // field one third.
                OutlinedTextField(value = nameInput.value, onValueChange = { nameInput.value = it }, modifier = Modifier.weight(2f), label = { Text("Item") }, singleLine = true)
                Spacer(Modifier.width(8.dp))
                OutlinedTextField(value = quantityInput.value, onValueChange = { quantityInput.value = it }, modifier = Modifier.weight(1f), label = { Text("Qty") }, singleLine = true)
            }
            Spacer(Modifier.height(8.dp))
            // Blank names are rejected before any coroutine starts. The MutableState holders
            // themselves are passed, so the helper reads the inputs when it runs and can also
            // write to them.
            Button(onClick = {
                if (nameInput.value.isNotBlank()) scope.launch { addTypedItem(context, nameInput, quantityInput) }
            }, colors = ButtonDefaults.buttonColors(containerColor = FlowBlue)) { Text("Add reminder") }
        }
        if (suggestions.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text("Suggested for this trip", color = Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                Text("Based on your own past lists — usually due again around now.", color = InkSoft, fontSize = 11.sp)
                Spacer(Modifier.height(8.dp))
                // At most six suggestions are listed, in the order the filter keeps them.
                suggestions.take(6).forEach { suggestion ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(suggestion.name, color = Ink, fontSize = 13.sp)
                            Text("Usually ${suggestion.typicalQuantity} · every ~${suggestion.averageIntervalDays.toInt()} days", color = InkSoft, fontSize = 11.sp)
                        }
                        // Once the active flow emits an item with the same normalized name, this
                        // suggestion drops out of the list.
                        TextButton(onClick = { scope.launch { addPatternItem(context, suggestion) } }) { Text("Add", color = FlowBlue) }
                    }
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The clear action is offered only while at least one active item is checked.
        if (activeItems.any { it.checked }) {
            // The history reload is bumped after the archive returns, so it sees the newly archived rows.
            TextButton(onClick = { scope.launch { archiveCheckedItems(context, historyLoadTrigger) } }, modifier = Modifier.padding(horizontal = 16.dp)) { Text("Clear checked → add to history", color = InkSoft) }
        }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // Rows are identified by position. A fresh check handler and delete handler are built
            // for each item on every composition of its row. The trailing lambda supplies the
            // close icon as the remove control.
            itemsIndexed(activeItems) { index, item ->
                ShoppingCycleItem(index, item, ItemCheckHandler(scope, context, item), ItemDeleteHandler(scope, context, item)) {
                    Icon(Icons.Default.Close, "Remove", tint = InkSoft)
                }
            }
        }
    }
}
