/*
 * Lets the user set and remove monthly spending limits per category, stored through the budget DAO
 * of the app database. A form row pairs a category, picked in a dialog, with a typed limit. The
 * Save button writes that pair with upsert. The list below reads the DAO's getAll stream, so saved
 * or deleted rows show up without a manual refresh. Database writes run in coroutines from the
 * composable's remembered scope, and the form state lives only in remember, so it resets when the
 * editor leaves composition.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.BudgetEntity
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.util.Categories
import kotlinx.coroutines.launch

// === Budgets ===========================================================

@Composable
fun BudgetsEditor() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The query stream is created once under remember, so recompositions do not start a new query.
    // Until it first emits, budgets is the empty list and the Current budgets section stays
    // hidden.
    val budgets by remember { AppDatabase.getInstance(context).budgetDao().getAll() }
        .collectAsState(initial = emptyList())

    // first() needs Categories.OPTIONS to be non-empty; the first option stays the default until
    // the user picks another.
    var selectedCategory by remember { mutableStateOf(Categories.OPTIONS.first()) }
    var categoryMenuExpanded by remember { mutableStateOf(false) }
    // Kept as raw text so partial input such as "12." can be typed; it is parsed only when
    // deciding whether Save is enabled and when Save is pressed.
    var limitText by remember { mutableStateOf("") }

    Column {
        Text(
            "Set a monthly spending cap per category — you'll get a warning at 80% and when you go over.",
            color = InkSoft, fontSize = 12.sp
        )
        Spacer(Modifier.height(12.dp))

        // Add / edit form
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(
                onClick = { categoryMenuExpanded = true },
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(selectedCategory, fontSize = 13.sp, maxLines = 1)
            }
            Spacer(Modifier.width(8.dp))
            OutlinedTextField(
                value = limitText,
                onValueChange = { limitText = it },
                modifier = Modifier.width(100.dp).height(52.dp),
                textStyle = TextStyle(fontSize = 13.sp),
                label = { Text("Limit", fontSize = 11.sp) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
            )
        }
        // The category picker is a dialog shown while this flag is true. Its only button, labelled
        // Cancel, closes it without changing the selection, as does dismissing it.
        if (categoryMenuExpanded) {
            AlertDialog(
                onDismissRequest = { categoryMenuExpanded = false },
                confirmButton = { TextButton(onClick = { categoryMenuExpanded = false }) { Text("Cancel") } },
                title = { Text("Choose category") },
                text = {
                    Column {
                        Categories.OPTIONS.forEach { c ->
                            Text(
                                c,
                                modifier = Modifier.fillMaxWidth()
                                    .clickable {
                                        // Picking a category both stores it and closes the dialog
                                        // in the same click.
                                        selectedCategory = c; categoryMenuExpanded = false
                                    }
                                    .padding(vertical = 10.dp),
                                color = if (c == selectedCategory) FlowBlue else Ink,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            )
        }

        Spacer(Modifier.height(8.dp))
        // The button is enabled only when the text parses to a number above zero, so "0", "-5" or
        // "abc" leave it disabled while "1500" enables it. The parse inside onClick repeats this
        // and returns early on null.
        Button(
            onClick = {
                val limit = limitText.toDoubleOrNull() ?: return@Button
                scope.launch {
                    AppDatabase.getInstance(context).budgetDao().upsert(BudgetEntity(selectedCategory, limit))
                    // The field is cleared inside the coroutine, after upsert returns, so it
                    // empties once the write has completed rather than at the moment of the tap.
                    limitText = ""
                }
            },
            enabled = limitText.toDoubleOrNull()?.let { it > 0 } == true,
            colors = ButtonDefaults.buttonColors(containerColor = FlowBlue),
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
        ) {
            Text("Save budget", fontSize = 12.sp)
        }

        // Current budgets list
        if (budgets.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            Text("Current budgets", color = InkSoft, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            // Each row shows one saved budget. Its close button deletes by category name, and the
            // row disappears when getAll emits the new list.
            budgets.forEach { b ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(b.category, color = Ink, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // "%,.0f" rounds to whole units and adds grouping separators, so 12500.0 shows
                    // as "Ksh 12,500/mo" in an English locale.
                    Text(
                        "Ksh %,.0f/mo".format(b.monthlyLimit),
                        color = InkSoft, fontSize = 12.sp
                    )
                    IconButton(
                        onClick = { scope.launch { AppDatabase.getInstance(context).budgetDao().delete(b.category) } },
                        modifier = Modifier.size(32.dp)
                    ) {
                        Icon(
                            Icons.Filled.Close, contentDescription = "Remove budget for ${b.category}",
                            modifier = Modifier.size(18.dp), tint = InkSoft
                        )
                    }
                }
            }
        }
    }
}
