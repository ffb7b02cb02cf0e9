/*
 * Lets the user type a money entry by hand and save it through the app's repository.
 * ManualEntryActivity reads an optional shared message and a direction from its intent and passes
 * both to ManualEntryScreen; both back and save simply finish the activity. The screen keeps every
 * form field in remembered Compose state. On Save it parses the amount, inserts the entry inside a
 * coroutine and, if a receipt photo was picked, stores the result of ReceiptStore.saveFromUri
 * against the new entry id before calling onSave.
 */
package com.dallelin.app.ui

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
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
import com.dallelin.app.ui.theme.DalleLinTheme
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.SurfaceAlt
import com.dallelin.app.util.Categories
import kotlinx.coroutines.launch

class ManualEntryActivity : ComponentActivity() {

    companion object {
        /**
         * Message text that is shown read-only on the screen and saved as the entry's raw message.
         */
        const val EXTRA_PREFILL_RAW_TEXT = "extra_prefill_raw_text"
        /** "IN" or "OUT" (any case); money out when absent. */
        const val EXTRA_DIRECTION = "extra_direction"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefillRawText = intent?.getStringExtra(EXTRA_PREFILL_RAW_TEXT)
        // Lowercasing lets "IN" match the screen's "in" and "out" checks. Any other value selects
        // neither segment and is passed to insertManualEntry as the type unless the user taps a
        // segment.
        val direction = intent?.getStringExtra(EXTRA_DIRECTION)?.lowercase() ?: "out"

        setContent {
            DalleLinTheme {
                ManualEntryScreen(
                    onBack = { finish() },
                    onSave = { finish() },
                    initialRawText = prefillRawText,
                    initialDirection = direction,
                )
            }
        }
    }
}

/** A hand-typed entry; [initialRawText] (a shared message the parser did not recognise) is shown and kept as its raw message. */
@Composable
fun ManualEntryScreen(onBack: () -> Unit, onSave: () -> Unit, initialRawText: String?, initialDirection: String = "out") {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seeded once from initialDirection; remember keeps the user's later choice across
    // recompositions and ignores new parameter values.
    var direction by remember { mutableStateOf(initialDirection) }
    var amountStr by remember { mutableStateOf("") }
    var counterparty by remember { mutableStateOf("") }
    // Starts as "Other" until a dropdown choice replaces it.
    var category by remember { mutableStateOf("Other") }
    var catOpen by remember { mutableStateOf(false) }
    var description by remember { mutableStateOf("") }
    // Kept as a string and turned back into a Uri only at save time; ReceiptPhotoField writes it
    // through onPhotoChanged.
    var receiptUri by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Add entry", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The shared-message panel appears only when the activity was opened with prefill text.
        if (initialRawText != null) {
            Spacer(Modifier.height(8.dp))
            Text("Shared message", color = InkSoft, fontSize = 12.sp)
            Text(
                initialRawText, color = Ink, fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().background(SurfaceAlt, RoundedCornerShape(8.dp)).padding(10.dp),
            )
        }
        Spacer(Modifier.height(16.dp))
        SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
            // itemShape(index, count) gives the first of two joined segment shapes; the second
            // button uses index 1.
            SegmentedButton(
                shape = SegmentedButtonDefaults.itemShape(0, 2), selected = direction == "out",
                onClick = { direction = "out" }, label = { Text("Money out") },
            )
            SegmentedButton(
                shape = SegmentedButtonDefaults.itemShape(1, 2), selected = direction == "in",
                onClick = { direction = "in" }, label = { Text("Money in") },
            )
        }
        Spacer(Modifier.height(16.dp))
        // The field holds raw text. The number keyboard still lets through strings such as "1.2",
        // "" or "-5", so the amount is validated only when Save is evaluated and pressed.
        OutlinedTextField(
            value = amountStr, onValueChange = { amountStr = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount (KSH)") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = counterparty, onValueChange = { counterparty = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text(if (direction == "in") "Received from" else "Paid to") }, singleLine = true,
        )
        Spacer(Modifier.height(16.dp))
        Text("Category", color = InkSoft, fontSize = 12.sp)
        Spacer(Modifier.height(6.dp))
        // The Box anchors the dropdown to the category button so the menu opens beneath it.
        Box {
            OutlinedButton(onClick = { catOpen = true }, modifier = Modifier.fillMaxWidth()) { Text(category) }
            DropdownMenu(expanded = catOpen, onDismissRequest = { catOpen = false }) {
                Categories.OPTIONS.forEach { opt ->
                    DropdownMenuItem(text = { Text(opt) }, onClick = { category = opt; catOpen = false })
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(
            value = description, onValueChange = { description = it }, modifier = Modifier.fillMaxWidth(),
            label = { Text("Description") }, placeholder = { Text("What was it for?") },
        )
        Spacer(Modifier.height(16.dp))
        ReceiptPhotoField(photoUri = receiptUri, onPhotoChanged = { receiptUri = it })
        Spacer(Modifier.height(24.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Save stays disabled, and refuses, until the amount parses to more than zero.
            val amount = amountStr.toDoubleOrNull()
            // The click handler parses again instead of trusting enabled. For example, "0" parses
            // to 0.0 and returns, and "abc" yields null and returns, so nothing is inserted.
            Button(
                onClick = {
                    val parsedAmount = amountStr.toDoubleOrNull() ?: return@Button
                    if (parsedAmount <= 0.0) return@Button
                    scope.launch {
                        // Relies on the application object being a DalleLinApp; any other type
                        // makes this cast throw.
                        val app = ctx.applicationContext as DalleLinApp
                        // Trimmed blank counterparties fall back to "Manual entry", so "  " is
                        // stored as "Manual entry". With no prefill, the raw message is an empty
                        // string.
                        val id = app.repository.insertManualEntry(
                            type = direction, amount = parsedAmount, category = category, note = description.trim(),
                            counterparty = counterparty.trim().ifEmpty { "Manual entry" }, rawMessage = initialRawText ?: "",
                        )
                        // Runs after the insert because the photo is saved under the returned id.
                        // With no photo picked, this step is skipped.
                        receiptUri?.let { app.repository.setReceiptPhoto(id, ReceiptStore.saveFromUri(ctx, id, Uri.parse(it))) }
                        // Called only after the insert and the optional photo step finish, so the
                        // activity closes once the data is written.
                        onSave()
                    }
                },
                enabled = (amount ?: 0.0) > 0.0,
                colors = ButtonDefaults.buttonColors(containerColor = FlowBlue),
            ) { Text("Save", fontWeight = FontWeight.SemiBold) }
            // Cancel calls onBack directly, leaving the form without any repository call.
            OutlinedButton(onClick = onBack) { Text("Cancel") }
        }
    }
}
