/*
 * Shows the user's savings goals from the app database, lets them add money to each goal, and lets
 * them create new goals in a dialog. SavingsGoalScreen collects the goal list as state and renders
 * one lazy item per goal through a row builder. It shows NewGoalDialog while a local flag is set,
 * and creating a goal launches an insert on the screen's coroutine scope. SavingsGoalCard works
 * out progress from a goal's current and target amounts. It sends contributions and deletes back
 * through callbacks and keeps only its own text input.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.SavingsGoalEntity
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.FlowGreen
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.Surface
import com.dallelin.app.ui.theme.SurfaceAlt
import kotlinx.coroutines.launch

@Composable
fun SavingsGoalScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The DAO query is built once inside remember with no keys, so recomposition does not start a
    // new collection. Until the first emission, goals is the empty initial list, so the
    // empty-state text can show briefly.
    val goals by remember {
        AppDatabase.getInstance(context).savingsGoalDao().getAll()
    }.collectAsState(initial = emptyList())
    // This flag alone controls whether the dialog is shown. Both dismissing and creating reset it
    // to false.
    var showAdd by remember { mutableStateOf(false) }

    Column(
        Modifier
            .fillMaxSize()
            .background(Background)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(onClick = onBack) { Text("← Back") }
            Spacer(Modifier.width(8.dp))
            Text("Savings goals", color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }

        Button(
            onClick = { showAdd = true },
            modifier = Modifier.padding(horizontal = 16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = FlowBlue)
        ) {
            Text("+ New goal")
        }
        Spacer(Modifier.height(12.dp))

        // The hint sits above the LazyColumn, which is still composed with zero items.
        if (goals.isEmpty()) {
            Text(
                "No savings goals yet — add one to start tracking progress toward something specific.",
                modifier = Modifier.padding(horizontal = 16.dp),
                color = InkSoft,
                fontSize = 13.sp
            )
        }

        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            // SavingsGoalItemContent stores the current amount plus the deposit.
            val row = SavingsGoalItemContent(goals, scope, context)
            // Items are keyed by goal id, so state remembered inside an item, such as a card's
            // typed contribution, stays with its goal when goals are removed or reordered.
            items(goals.size, key = { goals[it].id }) { row(this, it) }
        }
    }

    if (showAdd) {
        NewGoalDialog(
            onDismiss = { showAdd = false },
            onCreate = { name, target ->
                scope.launch { insertSavingsGoal(context, name, target) }
                showAdd = false
            }
        )
    }
}

@Composable
internal fun SavingsGoalCard(
    entity: SavingsGoalEntity,
    onAddContribution: (Double) -> Unit,
    onDelete: () -> Unit
) {
    var contribInput by remember { mutableStateOf("") }
    // The target is floored at 0.01 to avoid dividing by zero, and the ratio is clamped to 0..1.
    // For example, 2,500 of 10,000 gives 0.25, 12,000 of 10,000 gives 1.2, clamped to 1.0, and 0
    // of 0 gives 0/0.01, which is 0.
    val fraction = (entity.currentAmount / entity.targetAmount.coerceAtLeast(0.01)).coerceIn(0.0, 1.0)
    // This compares against the raw target, not the floored one, so a goal with target 0 and
    // nothing saved counts as reached.
    val reached = entity.currentAmount >= entity.targetAmount
    Column(
        Modifier
            .fillMaxWidth()
            .background(Surface, RoundedCornerShape(12.dp))
            .padding(14.dp)
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(entity.name, color = Ink, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            IconButton(onClick = onDelete) { Text("✕") }
        }
        // The "%,.0f" format groups thousands and rounds to whole shillings using the default
        // locale, so 12345.6 shows as "12,346".
        Text(
            "Ksh ${"%,.0f".format(entity.currentAmount)} of Ksh ${"%,.0f".format(entity.targetAmount)}" + if (reached) " — reached!" else "",
            color = if (reached) FlowGreen else InkSoft,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(8.dp))
        LinearProgressIndicator(
            progress = { fraction.toFloat() },
            modifier = Modifier.fillMaxWidth().height(8.dp),
            color = if (reached) FlowGreen else FlowBlue,
            trackColor = SurfaceAlt
        )
        // Once a goal is reached, the contribution row is hidden, so no more money can be added
        // from this card.
        if (!reached) {
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = contribInput,
                    onValueChange = { contribInput = it },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    label = { Text("Add to this goal") }
                )
                Spacer(Modifier.width(8.dp))
                TextButton(
                    onClick = {
                        contribInput.toDoubleOrNull()?.let {
                            onAddContribution(it)
                            contribInput = ""
                        }
                    }
                ) { Text("Add") }
            }
        }
    }
}

@Composable
private fun NewGoalDialog(onDismiss: () -> Unit, onCreate: (String, Double) -> Unit) {
    // Name and target are held as MutableState objects rather than delegated values, so the same
    // state can be handed to the change and create handlers that read or write it.
    val name = remember { mutableStateOf("") }
    val target = remember { mutableStateOf("") }
    // Tapping outside the dialog or pressing back calls the same onDismiss as Cancel, so no goal
    // is created either way.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("New savings goal") },
        text = {
            Column {
                OutlinedTextField(value = name.value, onValueChange = NewGoalDialogNameChange(name), modifier = Modifier.fillMaxWidth(), label = { Text("Name (e.g. Emergency fund)") }, singleLine = true)
                Spacer(Modifier.height(10.dp))
                OutlinedTextField(value = target.value, onValueChange = NewGoalDialogTargetChange(target), modifier = Modifier.fillMaxWidth(), label = { Text("Target (KSh)") }, singleLine = true)
            }
        },
        confirmButton = {
            TextButton(onClick = NewGoalDialogCreateAction(onCreate, target, name)) { Text("Create") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
