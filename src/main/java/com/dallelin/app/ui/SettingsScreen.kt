/*
 * Builds the Settings tab as one scrolling column of titled sections, each wiring a control to a
 * SettingsManager flow or to a small action object that does its work in a coroutine. Four boolean
 * states switch the whole screen to a sub-page: logs, readme, shopping notes or savings goals. The
 * first true one, in that order, replaces the column until its back action clears it. The theme
 * picker and app PIN dialogs are drawn after the column, over it, while their flags are set. The
 * readme section lambdas at the end are content for the readme list.
 */
package com.dallelin.app.ui

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.BuildConfig
import com.dallelin.app.data.LogEntity
import com.dallelin.app.ui.theme.AppThemeOption
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.ReminderRedText
import com.dallelin.app.ui.theme.Surface
import com.dallelin.app.util.BatteryReliability
import com.dallelin.app.util.LatestRelease
import com.dallelin.app.util.RestoreResult
import com.dallelin.app.util.SettingsManager
import com.dallelin.app.util.UpdateChecker
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * logs and installId are only passed through to the logs page; every other value shown here is
 * read from settings flows inside.
 */
@Composable
fun SettingsScreen(logs: List<LogEntity>, installId: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showLogs = remember { mutableStateOf(false) }
    val showReadme = remember { mutableStateOf(false) }
    val showShoppingCycle = remember { mutableStateOf(false) }
    val showSavingsGoals = remember { mutableStateOf(false) }
    when {
        // Returning early skips every remember below, so the column's local state (slider draft,
        // restore result, update check) starts fresh when the sub-page closes.
        showLogs.value -> return BackPage(showLogs) { LogsScreen(logs, installId) }
        showReadme.value -> return BackPage(showReadme) { LazyColumn(Modifier.padding(16.dp), content = ReadmeListContent) }
        // These two sub-pages bring their own back handling through onBack instead of using
        // BackPage.
        showShoppingCycle.value -> return ShoppingCycleScreen(onBack = { showShoppingCycle.value = false })
        showSavingsGoals.value -> return SavingsGoalScreen(onBack = { showSavingsGoals.value = false })
    }

    // Each settings flow is created once by remember and collected with a start value until it
    // emits; the theme starts from the cached option rather than a fixed default.
    val theme by remember { SettingsManager.themeFlow(context) }.collectAsState(SettingsManager.getCachedThemeOption())
    val fontScale by remember { SettingsManager.fontScaleFlow(context) }.collectAsState(SettingsManager.DEFAULT_FONT_SCALE)
    val hibernate by remember { SettingsManager.hibernateFlow(context) }.collectAsState(false)
    val budgetCaps by remember { SettingsManager.budgetCapsEnabledFlow(context) }.collectAsState(true)
    val simLabels by remember { SettingsManager.simLabelsEnabledFlow(context) }.collectAsState(true)
    val appLock by remember { SettingsManager.appLockFlow(context) }.collectAsState(false)
    val hasPin by remember { SettingsManager.hasAppPinFlow(context) }.collectAsState(false)
    val shoppingCycle by remember { SettingsManager.shoppingCycleEnabledFlow(context) }.collectAsState(false)
    // Kept as a State rather than delegated, because the name setters below are given the state
    // object itself.
    val names = remember { SettingsManager.nameInfoFlow(context) }.collectAsState(SettingsManager.NameInfo("", "", ""))

    val showPicker = remember { mutableStateOf(false) }
    // Keyed on fontScale, so this draft is replaced by the saved scale whenever the stored value
    // changes.
    val sliderValue = remember(fontScale) { mutableStateOf(fontScale) }
    val showPinDialog = remember { mutableStateOf(false) }
    val isExporting = remember { mutableStateOf(false) }
    val isBackingUp = remember { mutableStateOf(false) }
    val justBackedUp = remember { mutableStateOf(false) }
    // Built once and given the two backup states themselves, not their values, so the same label
    // object sees later changes to them.
    val backUpLabel = remember { BackUpLabel(isBackingUp, justBackedUp) }
    val isRestoring = remember { mutableStateOf(false) }
    val restoreResult = remember { mutableStateOf<RestoreResult?>(null) }
    // OpenDocument hands the callback the chosen Uri, or null when the user backs out; the
    // callback shares isRestoring and restoreResult with the Restore button and the summary below.
    val restoreLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(), RestoreLauncherCallback(scope, context, isRestoring, restoreResult)
    )
    // These are the three states checkForUpdate writes: the fetched release, the in-progress flag
    // and whether a check has finished.
    val release = remember { mutableStateOf<LatestRelease?>(null) }
    val checking = remember { mutableStateOf(false) }
    val checked = remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().background(Background).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Settings", color = Ink, fontSize = 22.sp, fontWeight = FontWeight.Bold)

        Section("Theme") {
            OutlinedButton(onClick = { showPicker.value = true }, modifier = Modifier.fillMaxWidth()) { Text(theme.label) }
        }
        Section("Text size") {
            // The draft is shown as a whole percent, e.g. a scale of 1.25 reads 125%.
            Text("${(sliderValue.value * 100).roundToInt()}%", color = InkSoft, fontSize = 12.sp)
            Slider(
                value = sliderValue.value, onValueChange = SliderValueSetter(sliderValue),
                valueRange = SettingsManager.MIN_FONT_SCALE..SettingsManager.MAX_FONT_SCALE
            )
            Button(onClick = FontScaleClick(scope, context, sliderValue)) { Text("Apply text size") }
        }
        Section("Hibernate") {
            SwitchRow("Pause description reminders", hibernate, HibernateToggled(scope, context))
        }
        Section("Budget caps") {
            SwitchRow("Warn me near my budget caps", budgetCaps, BudgetCapsToggle(scope, context))
            // The budgets editor is composed only while caps are turned on.
            if (budgetCaps) BudgetsEditor()
        }
        Section("SIM labels") {
            SwitchRow("Show SIM labels in the ledger", simLabels, SimLabelsToggle(scope, context))
            // Two fixed slots, 0 and 1, shown to the user as SIM 1 and SIM 2; each field starts
            // from that slot's saved label, or empty until it loads.
            if (simLabels) for (slot in 0..1) {
                val saved by remember(slot) { SettingsManager.simLabelFlow(context, slot) }.collectAsState("")
                EditField("SIM ${slot + 1} name", saved, SimLabelEdit(scope, context, slot))
            }
        }
        Section("App lock") {
            SwitchRow("Lock the app when it opens", appLock, AppLockToggled(scope, context))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both cases open the same PIN dialog; only the label changes with whether a PIN
                // is stored.
                OutlinedButton(onClick = { showPinDialog.value = true }) { Text(if (hasPin) "Change app PIN" else "Set app PIN") }
                if (hasPin) TextButton(onClick = { scope.launch { clearAppPin(context) } }) { Text("Clear app PIN") }
            }
        }
        Section("Names") {
            // Each keystroke launches its own save coroutine, and the names state is handed to the
            // setter along with the new text.
            EditField("First name", names.value.firstName) { scope.launch { setFirstName(context, it, names) } }
            EditField("Last name", names.value.lastName) { scope.launch { setLastName(context, it, names) } }
            EditField("Preferred name", names.value.preferredName) { scope.launch { setPreferredName(context, it, names) } }
        }
        Section("Shopping notes") {
            SwitchRow("Keep shopping notes", shoppingCycle, ShoppingCycleToggle(scope, context))
            // AnimatedVisibility animates the button in and out as the setting changes instead of
            // popping it.
            AnimatedVisibility(visible = shoppingCycle) { ShoppingCycleButton(showShoppingCycle, openShoppingNotesLabel) }
        }
        Section("Savings goals") {
            OutlinedButton(onClick = ShowSavingsGoalsClick(showSavingsGoals), modifier = Modifier.fillMaxWidth()) { Text("Open savings goals") }
        }
        Section("Data export") {
            // Disabled while isExporting is set, so a second export cannot be started from here;
            // ExportButtonContent reads the same flag.
            Button(onClick = ExportJsonAction(scope, context, isExporting), enabled = !isExporting.value, modifier = Modifier.fillMaxWidth()) {
                ExportButtonContent(isExporting)
            }
            OutlinedButton(onClick = ExportXlsxAction(scope, context), modifier = Modifier.fillMaxWidth()) { Text("Export to spreadsheet (XLSX)") }
            OutlinedButton(onClick = BackupEmailAction(scope, context), modifier = Modifier.fillMaxWidth()) { Text("Back up via email") }
            // backUpLabel holds isBackingUp and justBackedUp, the same states BackUpAction is
            // given, so the label can follow the action's progress.
            Button(onClick = BackUpAction(scope, context, isBackingUp, justBackedUp), enabled = !isBackingUp.value, modifier = Modifier.fillMaxWidth()) {
                with(backUpLabel) { Content() }
            }
            OutlinedButton(onClick = RestoreBackupAction(restoreLauncher), enabled = !isRestoring.value, modifier = Modifier.fillMaxWidth()) {
                RestoreButtonLabel(isRestoring.value)
            }
            // Shown once a restore result exists, e.g. 12 entries and 2 budgets imported with 3
            // duplicates reads "Restored 12 entries and 2 budgets; 3 already here were skipped.",
            // followed by one line per error.
            restoreResult.value?.let { r ->
                Text(
                    "Restored ${r.transactionsImported} entries and ${r.budgetsImported} budgets; ${r.transactionsSkippedAsDuplicate} already here were skipped.",
                    color = Ink, fontSize = 13.sp
                )
                r.errors.forEach { Text(it, color = ReminderRedText, fontSize = 12.sp) }
                // A restart is offered only when something was imported, e.g. 0 entries and 1
                // budget still shows it, while 0 and 0 does not.
                if (r.transactionsImported + r.budgetsImported > 0) {
                    TextButton(onClick = RestartApp(context)) { Text("Restart app") }
                }
            }
        }
        // Checked on each recomposition, so the section is gone on the next recomposition after
        // the app is exempted.
        if (!BatteryReliability.isIgnoringBatteryOptimizations(context)) Section("Battery") {
            // detectBrand runs once while this section stays composed, and the result feeds both
            // the instructions and the phone settings button.
            val brand = remember { BatteryReliability.detectBrand() }
            Text(BatteryReliability.brandInstructions(brand), color = InkSoft, fontSize = 12.sp)
            Button(onClick = { BatteryReliability.requestIgnoreBatteryOptimizations(context) }, content = disableBatteryOptimizationLabel)
            OutlinedButton(onClick = { BatteryReliability.openOemSettings(context, brand) }) { Text("Open phone's background settings") }
        }
        Section("Updates") {
            Text("This version: ${BuildConfig.VERSION_NAME}", color = InkSoft, fontSize = 12.sp)
            // checking is set before the coroutine starts, so the button disables and reads
            // Checking… on this tap; checkForUpdate clears it once the fetch returns.
            OutlinedButton(onClick = {
                checking.value = true
                scope.launch { checkForUpdate(release, checking, checked) }
            }, enabled = !checking.value) { Text(if (checking.value) "Checking…" else "Check for updates") }
            val latest = release.value
            // Nothing shows before the first finished check, and a null release means the fetch
            // gave nothing back; otherwise isDifferentBuild compares VERSION_NAME with the release
            // tag.
            when {
                !checked.value -> {}
                latest == null -> Text("No update info — check your connection and try again.", color = InkSoft, fontSize = 12.sp)
                UpdateChecker.isDifferentBuild(BuildConfig.VERSION_NAME, latest.tagName) -> {
                    Text("New version: ${latest.tagName}", color = Ink, fontSize = 13.sp)
                    // Opens the APK link when the release has one and the release page otherwise,
                    // through whichever app handles ACTION_VIEW for that Uri.
                    Button(onClick = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(latest.apkDownloadUrl ?: latest.htmlUrl)))
                    }, content = downloadUpdateLabel)
                }
                else -> Text("You're on the latest version.", color = InkSoft, fontSize = 12.sp)
            }
        }
        Section("Logs") {
            OutlinedButton(onClick = ShowLogsEnabler(showLogs), content = viewLogsLabel)
        }
        Section("Readme") {
            OutlinedButton(onClick = ShowReadmeEnabler(showReadme)) { Text("How this app works") }
        }
        Section("Contact") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = OpenWhatsApp(context)) { Text("WhatsApp") }
                OutlinedButton(onClick = DialPhone(context)) { Text("Call") }
            }
        }
    }

    // Drawn after the column, so while it is open it sits over the settings; Cancel and a tap
    // outside both only clear showPicker.
    if (showPicker.value) AlertDialog(
        onDismissRequest = ThemePickerDismiss(showPicker),
        confirmButton = { TextButton(onClick = ThemePickerDismiss(showPicker)) { Text("Cancel") } },
        title = { Text("Theme") },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // One selection handler is made per dialog composition, then wrapped for each
                // option together with that option and showPicker.
                val onSelect = ThemeOptionSelected(scope, context)
                AppThemeOption.entries.forEach { option ->
                    Text(
                        option.label, color = if (option == theme) FlowBlue else Ink, fontSize = 14.sp,
                        modifier = Modifier.fillMaxWidth().clickable(onClick = ThemeOptionSelect(onSelect, option, showPicker)).padding(vertical = 10.dp)
                    )
                }
            }
        }
    )
    // The dialog hands back only a PIN that passed its own match check; setAppPin is also given
    // showPinDialog.
    if (showPinDialog.value) PinDialog(showPinDialog) { pin -> scope.launch { setAppPin(context, pin, showPinDialog) } }
}

/** A sub-page of Settings with a "← Back" button above it. */
@Composable
private fun BackPage(show: MutableState<Boolean>, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxSize().background(Background)) {
        // Clearing the flag is what brings the settings column back, since SettingsScreen returns
        // early while it is set.
        TextButton(onClick = { show.value = false }, content = backLabel)
        content()
    }
}

@Composable
private fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Surface).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(title, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        content()
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // toggleable on the whole row, with the Switch's own handler set to null, makes the row a
    // single touch target and a single switch for accessibility, so a tap anywhere flips it.
    Row(
        Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = Ink, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** Shows the saved value until the user types; each edit is handed to [onChange] to save. */
@Composable
private fun EditField(label: String, saved: String, onChange: (String) -> Unit) {
    // null means nothing has been typed yet, so the field follows the saved value as it loads;
    // after the first edit it keeps the local text even if the saved value changes later.
    var text by remember { mutableStateOf<String?>(null) }
    OutlinedTextField(
        value = text ?: saved, onValueChange = { text = it; onChange(it) },
        label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth()
    )
}

/** New app PIN typed twice, digits only, at most 8; a mismatch is refused. */
@Composable
private fun PinDialog(show: MutableState<Boolean>, onSave: (String) -> Unit) {
    // Both entries live only while the dialog is shown, so they start empty each time it opens.
    val pin = remember { mutableStateOf("") }
    val confirmPin = remember { mutableStateOf("") }
    var mismatch by remember { mutableStateOf(false) }
    val digits = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
    AlertDialog(
        onDismissRequest = { show.value = false },
        title = { Text("Set app PIN") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(pin.value, PinDigitsFilter(pin), label = { Text("New PIN") }, singleLine = true,
                    keyboardOptions = digits, visualTransformation = PasswordVisualTransformation())
                OutlinedTextField(confirmPin.value, ConfirmPinInputFilter(confirmPin), label = { Text("Confirm PIN") }, singleLine = true,
                    keyboardOptions = digits, visualTransformation = PasswordVisualTransformation())
                if (mismatch) Text("The PINs don't match.", color = ReminderRedText, fontSize = 12.sp)
            }
        },
        confirmButton = {
            TextButton(onClick = ConfirmPinAction({ p ->
                mismatch = p.isEmpty() || p != confirmPin.value
                // An empty first PIN, or one that differs from the confirmation such as 1234
                // against 1243, sets mismatch and keeps the dialog open; only a match reaches
                // onSave.
                if (!mismatch) onSave(p)
            }, pin)) { Text("Save PIN") }
        },
        dismissButton = { TextButton(onClick = { show.value = false }) { Text("Cancel") } }
    )
}

/**
 * Public, so the readme section lambdas in other files draw their title and body with it.
 */
@Composable
fun ReadmeSection(title: String, body: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(title, color = Ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Text(body, color = InkSoft, fontSize = 13.sp)
    }
}

/**
 * A LazyItemScope lambda, the shape that lazy item content takes; the 80% and over-cap warnings it
 * describes have to match the budget logic.
 */
val readmeSummarySection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Summary and budgets",
        "The Summary tab adds up what came in and what went out for any period, broken down by category or description. Settings → Budget caps lets you set a monthly limit per category: you'll get a warning at 80% and again when you go over.")
}

/**
 * The savings goals it points to match the Savings goals section above.
 */
val readmeLoansSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Loans, savings goals and shopping notes",
        "The Loans tab tracks money you owe — record each payment and watch the balance fall until it's settled. Settings → Savings goals lets you set a target and log what you put towards it. Turn on Shopping notes for a simple list that suggests items when they're due again.")
}

/**
 * Its promise that duplicates are skipped matches the restore summary above, which reports skipped
 * entries.
 */
val readmeBackupsSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Backups and moving phones",
        "Your records live only on this phone, so the app keeps a local backup every day. Settings → Data can also email you a backup or export everything as JSON or a spreadsheet. On a new phone, choose \"Restore from backup file\" — entries you already have are skipped, so nothing is counted twice.")
}

/**
 * Fingerprint or screen lock and an app PIN are the two ways LockScreen offers to unlock.
 */
val readmeAppLockSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("App lock, SIM labels and hibernate",
        "App lock asks for your fingerprint or an app PIN each time the app opens. With two SIMs, SIM labels show which line each entry came in on — name each one something you'll recognise. Hibernate pauses the description reminders when you need a break; new entries still come in.")
}
