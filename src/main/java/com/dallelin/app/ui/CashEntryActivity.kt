/*
 * Shows a form for recording a cash transaction by hand and writes it through the app repository.
 * The form's values live in remembered Compose state and change only through the controls. Save
 * parses the amount, inserts the entry, and then copies an attached receipt photo under the new
 * entry's id. Only after that does it call onSaved. The activity passes finish as both callbacks,
 * so saving or cancelling closes it.
 */
package com.dallelin.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.dallelin.app.ui.theme.DalleLinTheme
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.DalleLinApp
import com.dallelin.app.repository
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.util.Categories
import kotlinx.coroutines.launch

/** Hosts the cash entry screen and closes once it is saved or cancelled. */
class CashEntryActivity : ComponentActivity() {
    /**
     * Nothing is returned to the caller: Save and Cancel both just finish the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { DalleLinTheme { CashEntryScreen(onSaved = { finish() }, onCancel = { finish() }) } }
    }
}

// The handful of categories offered as one-tap chips for a quick cash entry.
// Anything more specific goes through the full dropdown below.
private val QUICK_CASH_CATEGORIES = listOf(
    "Groceries / Shopping",
    "Transport / Fuel",
    "Medical / Health",
    "Other",
)

/**
 * All form state is held with remember and not rememberSaveable, so it resets if the activity is
 * recreated. The only writes happen in the Save handler.
 */
@Composable
fun CashEntryScreen(onSaved: () -> Unit, onCancel: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The direction is kept as the plain string "out" or "in" and passed unchanged as the entry
    // type.
    var direction by remember { mutableStateOf("out") }
    var amountStr by remember { mutableStateOf("") }
    // Defaults to the first quick chip, "Groceries / Shopping", so a category is always set even
    // if the user never touches the chips.
    var category by remember { mutableStateOf(QUICK_CASH_CATEGORIES.first()) }
    var catOpen by remember { mutableStateOf(false) }
    var showAllCategories by remember { mutableStateOf(false) }
    var note by remember { mutableStateOf("") }
    // The receipt is held as a URI string and is parsed back into a Uri only at save time.
    var receiptUri by remember { mutableStateOf<String?>(null) }

    Column(
        Modifier.fillMaxSize().background(Background)
            .verticalScroll(rememberScrollState()).padding(16.dp)
    ) {
        Text("Log cash", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
            "For cash that never touched M-Pesa or a bank — no SMS involved, so nothing to parse.",
            color = InkSoft, fontSize = 12.sp,
        )
        Spacer(Modifier.height(18.dp))

        // itemShape(index, count) gives the first and last of two buttons their rounded outer
        // corners.
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            SegmentedButton(
                shape = SegmentedButtonDefaults.itemShape(0, 2),
                selected = direction == "out",
                onClick = { direction = "out" },
                label = { Text("Money out") },
            )
            SegmentedButton(
                shape = SegmentedButtonDefaults.itemShape(1, 2),
                selected = direction == "in",
                onClick = { direction = "in" },
                label = { Text("Money in") },
            )
        }
        Spacer(Modifier.height(16.dp))

        // The raw text is kept as typed. A number keyboard does not stop pasted text such as
        // "12,50", which later parses to null.
        OutlinedTextField(
            value = amountStr,
            onValueChange = { amountStr = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount (KSH)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        Spacer(Modifier.height(16.dp))

        Text("Category", color = InkSoft, fontSize = 12.sp)
        Spacer(Modifier.height(8.dp))
        // Nothing sets this back to false, so the chip row does not return. The
        // current category carries over and shows on the dropdown button.
        if (!showAllCategories) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                QUICK_CASH_CATEGORIES.forEach { option ->
                    FilterChip(
                        selected = category == option,
                        onClick = { category = option },
                        label = { Text(option, fontSize = 12.sp) },
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            TextButton(onClick = { showAllCategories = true }) {
                Text("More categories…")
            }
        } else {
            // After switching to the full list, the button shows whatever category is current,
            // including a quick-chip choice.
            Box {
                OutlinedButton(onClick = { catOpen = true }, modifier = Modifier.fillMaxWidth()) {
                    Text(category)
                }
                DropdownMenu(expanded = catOpen, onDismissRequest = { catOpen = false }) {
                    Categories.OPTIONS.forEach { opt ->
                        DropdownMenuItem(
                            text = { Text(opt) },
                            onClick = { category = opt; catOpen = false },
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(16.dp))

        OutlinedTextField(
            value = note,
            onValueChange = { note = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Note") },
            placeholder = { Text("What was it for?") },
        )
        Spacer(Modifier.height(16.dp))

        ReceiptPhotoField(
            photoUri = receiptUri,
            onPhotoChanged = { receiptUri = it },
        )

        Spacer(Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Parsed on each recomposition only to drive the button's enabled state. The click
            // handler parses the text again from its current value.
            val amount = amountStr.toDoubleOrNull()
            Button(
                onClick = {
                    val parsedAmount = amountStr.toDoubleOrNull() ?: return@Button
                    if (parsedAmount <= 0.0) return@Button
                    scope.launch {
                        // Throws ClassCastException if the application object is not DalleLinApp.
                        val app = ctx.applicationContext as DalleLinApp
                        // The insert must come first because its returned id is the key used to
                        // store and link the receipt photo.
                        val id = app.repository.insertManualEntry(
                            type = direction,
                            amount = parsedAmount,
                            category = category,
                            note = note.trim(),
                        )
                        // receiptUri is read when the coroutine runs, so it holds the latest photo
                        // choice.
                        if (receiptUri != null) {
                            val path = ReceiptStore.saveFromUri(
                                ctx, id, android.net.Uri.parse(receiptUri),
                            )
                            // The stored path is the copy returned by ReceiptStore, not the
                            // original picker URI.
                            app.repository.setReceiptPhoto(id, path)
                        }
                        // Reached only after the insert and any receipt copy have finished without
                        // throwing.
                        onSaved()
                    }
                },
                enabled = (amount ?: 0.0) > 0.0,
                colors = ButtonDefaults.buttonColors(containerColor = FlowBlue),
            ) {
                Text("Save", fontWeight = FontWeight.SemiBold)
            }
            // Cancel writes nothing.
            OutlinedButton(onClick = onCancel) { Text("Cancel") }
        }
    }
}
