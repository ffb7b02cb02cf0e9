/*
 * Drives the app's single activity from launch to the ledger. It first asks for SMS, phone-state
 * and notification permissions, showing an SMS disclosure before the request when needed. It then
 * reads stored settings to pick a screen: the setup flow when setup is unfinished, the lock screen
 * when the app lock is on, and otherwise renderApp directly. The lock screen reaches renderApp
 * through the biometric prompt or the callbacks it is given. renderApp is a licence gate that
 * re-checks authorization repeatedly and only composes RenderAuthorizedApp when allowed. That view
 * hosts the tabbed ledger, the add-entry picker and a one-time offer to import past SMS through
 * WorkManager.
 */
package com.dallelin.app.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.dallelin.app.BuildConfig
import com.dallelin.app.billing.AccessGateFactory
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.DalleLinTheme
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.util.AuthorizationChecker
import com.dallelin.app.util.AuthorizationStatus
import com.dallelin.app.util.InstallIdentity
import com.dallelin.app.util.SettingsManager
import com.dallelin.app.util.TamperCheck
import com.dallelin.app.work.SmsCatchUpWorker
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/** Full-history import choices: label to lookback hours; the first is the default. */
internal val HISTORY_SCAN_OPTIONS = listOf(
    "Last 3 months" to 90L * 24,
    "Last 6 months" to 182L * 24,
    "Last year" to 365L * 24,
    "Everything (up to 5 years)" to 5L * 365 * 24,
)

/**
 * Extends FragmentActivity because BiometricPrompt needs a FragmentActivity host. Every screen
 * change goes through setContent, which replaces the whole content, so only the latest screen is
 * kept.
 */
class MainActivity : FragmentActivity() {

    // Scoped to the activity by viewModels(), so the same LedgerViewModel survives configuration
    // changes and is shared by the ledger and settings tabs.
    private val viewModel: LedgerViewModel by viewModels()
    // Registered as a field initializer, before the activity starts, as registerForActivityResult
    // requires. The result callback is empty, so grants are not read here; later code checks
    // permissions directly with checkSelfPermission.
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Request permissions
        val perms = mutableListOf<String>()
        // SMS permissions are requested only in builds where SMS_AUTO_DETECT_AVAILABLE is true. In
        // other builds the list holds just phone state and, on Android 13 and later,
        // notifications.
        if (BuildConfig.SMS_AUTO_DETECT_AVAILABLE) {
            perms.add(Manifest.permission.RECEIVE_SMS)
            perms.add(Manifest.permission.READ_SMS)
        }
        perms.add(Manifest.permission.READ_PHONE_STATE)
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); older releases
        // allow notifications without a prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Only READ_SMS decides whether the disclosure dialog is shown; a user
        // who already holds it goes straight to the permission request.
        val readSmsAlreadyGranted = BuildConfig.SMS_AUTO_DETECT_AVAILABLE &&
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.READ_SMS,
                ) == PackageManager.PERMISSION_GRANTED

        // Choosing Not now closes the dialog without launching the request, so no permission in
        // the list, including the non-SMS ones, is asked for on this launch. setCancelable(false)
        // means the dialog can only be closed through one of its two buttons.
        if (BuildConfig.SMS_AUTO_DETECT_AVAILABLE && !readSmsAlreadyGranted) {
            android.app.AlertDialog.Builder(this)
                .setTitle("Why Doh-Sasa needs SMS access")
                .setMessage(
                    "Doh-Sasa reads incoming SMS to automatically detect and log " +
                    "M-Pesa and bank transactions — that's the entire point of the " +
                    "app, and the only thing this permission is used for.\n\n" +
                    "Messages that aren't money-related (OTPs, delivery notices, " +
                    "spam) are never stored. Everything stays on this phone; nothing " +
                    "is uploaded anywhere. The next screen is Android's own " +
                    "permission prompt."
                )
                .setPositiveButton("Continue") { _, _ ->
                    permissionLauncher.launch(perms.toTypedArray())
                }
                .setNegativeButton("Not now") { _, _ -> }
                .setCancelable(false)
                .show()
        } else {
            // Reached when SMS auto-detect is off or READ_SMS is already held. The system shows no
            // prompt for permissions that are already granted.
            permissionLauncher.launch(perms.toTypedArray())
        }

        // Each settings flow is read once with firstOrNull, and a flow that ends without emitting
        // counts as false, so a fresh install goes to setup. Content is only set inside this
        // coroutine, so the window stays empty until the first read returns.
        lifecycleScope.launch {
            val setupCompleted = SettingsManager.hasCompletedSetupFlow(this@MainActivity).firstOrNull() ?: false
            if (!setupCompleted) {
                setContent {
                    SetupContent(this@MainActivity)
                }
            } else {
                // The lock is only consulted once setup is complete; with the lock off the app
                // goes straight to the licence gate.
                val isLocked = SettingsManager.appLockFlow(this@MainActivity).firstOrNull() ?: false
                if (isLocked) {
                    showLockScreenThenPrompt()
                } else {
                    renderApp()
                }
            }
        }
    }

    // Builds a new BiometricPrompt on each call. Its callbacks run on the main-thread executor, so
    // renderApp can call setContent from them. Only success is handled: failure, error and
    // cancellation leave the current screen in place.
    internal fun triggerBiometricPrompt() {
        val executor = ContextCompat.getMainExecutor(this)
        // The prompt is tied to this activity; the lock screen also receives a callback wrapping
        // the activity, which gives it a path back to this method.
        val biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    renderApp()
                }
            })

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Unlock Doh-Sasa")
            .setSubtitle("Verify it's you to view your ledger")
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.DEVICE_CREDENTIAL)
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * The lock screen is drawn first so the ledger is never composed before authentication. When
     * an app PIN exists, the system prompt is not started here, and unlocking depends on
     * the lock screen's PIN entry.
     */
    internal fun showLockScreenThenPrompt() {
        setContent {
            DalleLinTheme {
                LockScreen(TriggerBiometricPromptCallback(this@MainActivity), RenderAppCallback(this@MainActivity))
            }
        }
        lifecycleScope.launch {
            // Runs after the lock screen is set, so any system prompt opens over an already drawn
            // lock screen. A flow with no value counts as no PIN.
            val hasPin = SettingsManager.hasAppPinFlow(this@MainActivity).firstOrNull() ?: false
            if (!hasPin) {
                triggerBiometricPrompt() // Default to biometric system if no app-specific PIN is configured
            }
        }
    }

    // The tamper check comes first and short-circuits: a build that fails it is BLOCKED without
    // AuthorizationChecker being called.
    private suspend fun authorizationStatus(): AuthorizationStatus =
        if (!TamperCheck.isGenuineBuild(this)) AuthorizationStatus.BLOCKED else AuthorizationChecker.check(this).status

    /**
     * The licence gate: a spinner until the first check, then the app when ALLOWED or the locked
     * screen when BLOCKED. This replaces whatever content was set before.
     */
    internal fun renderApp() {
        setContent {
            DalleLinTheme {
                // null means no check has finished yet and selects the spinner. Held in remember,
                // it survives recomposition but starts at null again each time renderApp calls
                // setContent.
                var status by remember { mutableStateOf<AuthorizationStatus?>(null) }
                val scope = rememberCoroutineScope()
                // Cancelled when the activity leaves RESUMED and restarted on each resume, so a
                // fresh check runs at once, then every 45 seconds.
                LaunchedEffect(Unit) {
                    lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        while (true) {
                            // The delay starts only after the status is assigned, so a slow check
                            // stretches the interval beyond 45 seconds. Each assignment recomposes
                            // the when below, so an open app can switch between the ledger and the
                            // locked screen.
                            status = authorizationStatus()
                            delay(45_000L)
                        }
                    }
                }
                when (status) {
                    AuthorizationStatus.ALLOWED -> RenderAuthorizedApp()
                    // Receives the install id, created on first use, and a retry callback. The
                    // callback runs one immediate check in the composition's scope, separate from
                    // the 45-second loop.
                    AuthorizationStatus.BLOCKED -> AccessGateFactory.create().LockedScreen(
                        InstallIdentity.getOrCreateInstallId(this@MainActivity),
                    ) { scope.launch { status = authorizationStatus() } }
                    // Shown only until the first check assigns a status.
                    null -> Box(Modifier.fillMaxSize().background(Background), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = FlowBlue)
                    }
                }
            }
        }
    }

    /** Enqueues the one-time full-history inbox import; the worker ends with a summary notification. */
    private fun runFullHistoryScan(lookbackHours: Long) {
        // The input data marks the run as a full-history scan and passes the chosen lookback; for
        // example, Last 6 months passes 182 × 24 = 4368 hours.
        val request = OneTimeWorkRequestBuilder<SmsCatchUpWorker>()
            .setInputData(workDataOf(
                SmsCatchUpWorker.KEY_IS_FULL_HISTORY_SCAN to true,
                SmsCatchUpWorker.KEY_LOOKBACK_HOURS to lookbackHours,
            ))
            .build()
        // Unique work with KEEP: while a full_history_scan is enqueued or running, a new request
        // with that name is dropped rather than replacing it.
        WorkManager.getInstance(this).enqueueUniqueWork("full_history_scan", ExistingWorkPolicy.KEEP, request)
    }

    /** The authorized app; only the licence gate in renderApp shows it. */
    @Composable
    internal fun RenderAuthorizedApp() {
        // Selected tab index, starting at 0, the ledger. The MutableState itself is passed to
        // AuthorizedNavBar, so the bar and the when below share one value.
        val tab = remember { mutableStateOf(0) }
        // logs feeds the Settings tab and txns the Summary tab; an emission from either view model
        // flow recomposes this function.
        val logs by viewModel.logs.collectAsState()
        val txns by viewModel.transactions.collectAsState()

        // Full-history backfill offer. Only shown when it hasn't been offered
        // before and the user holds READ_SMS.
        var showHistoryScanOffer by remember { mutableStateOf(false) }
        // Runs once per composition of this function. The flag is only saved when the dialog
        // closes, so leaving the app while the dialog is open lets the offer appear again.
        LaunchedEffect(Unit) {
            val alreadyOffered = SettingsManager.hasOfferedFullHistoryScan(this@MainActivity)
            val smsGranted = ContextCompat.checkSelfPermission(
                this@MainActivity, Manifest.permission.READ_SMS,
            ) == PackageManager.PERMISSION_GRANTED
            if (!alreadyOffered && smsGranted) {
                showHistoryScanOffer = true
            }
        }
        if (showHistoryScanOffer) {
            // Defaults to the first lookback option.
            var selectedLookbackHours by remember { mutableStateOf(HISTORY_SCAN_OPTIONS.first().second) }
            // Every way of closing the dialog (outside tap or back, Import, Not now) records the
            // offer as made, so it is not shown again afterwards. Only Import enqueues a scan.
            AlertDialog(
                onDismissRequest = {
                    showHistoryScanOffer = false
                    lifecycleScope.launch {
                        // Launched in lifecycleScope rather than a composition scope, so the write
                        // is not cancelled when the dialog leaves composition.
                        SettingsManager.setOfferedFullHistoryScan(this@MainActivity)
                    }
                },
                title = { Text("Import existing transactions?") },
                text = {
                    Column {
                        Text(
                            "Doh-Sasa can add transactions received before you " +
                            "installed it from your SMS inbox, so your ledger " +
                            "starts complete instead of only counting what came " +
                            "in after setup.\n\n" +
                            "Pick how far back to scan:",
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        val optionPadding = androidx.compose.foundation.layout.PaddingValues(
                            horizontal = 0.dp, vertical = 2.dp,
                        )
                        // Each row is one radio option. Tapping either the row or its button
                        // selects that option's lookback hours, and the selection is compared by
                        // value.
                        HISTORY_SCAN_OPTIONS.forEach { (label, lookbackHours) ->
                            androidx.compose.foundation.layout.Row(
                                modifier = Modifier.fillMaxWidth()
                                    .clickable { selectedLookbackHours = lookbackHours }
                                    .padding(optionPadding),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                RadioButton(
                                    selected = selectedLookbackHours == lookbackHours,
                                    onClick = { selectedLookbackHours = lookbackHours },
                                )
                                Text(label, modifier = Modifier.padding(start = 8.dp))
                            }
                        }
                    }
                },
                confirmButton = {
                    TextButton(onClick = {
                        showHistoryScanOffer = false
                        lifecycleScope.launch {
                            SettingsManager.setOfferedFullHistoryScan(this@MainActivity)
                            // Runs after the flag write returns, in the same coroutine, so the
                            // offer is marked as made before the scan is enqueued.
                            runFullHistoryScan(selectedLookbackHours)
                        }
                    }) { Text("Import") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        showHistoryScanOffer = false
                        lifecycleScope.launch {
                            SettingsManager.setOfferedFullHistoryScan(this@MainActivity)
                        }
                    }) { Text("Not now") }
                },
            )
        }

        // Manual add-entry picker, opened from the floating action button.
        var showAddChoice by remember { mutableStateOf(false) }
        if (showAddChoice) {
            // Money received starts an insert with direction IN and Money repaid one with OUT.
            // Closing the dialog any other way starts no insert.
            AlertDialog(
                onDismissRequest = { showAddChoice = false },
                title = { Text("Add entry") },
                text = {
                    Text(
                        buildString {
                            appendLine("What kind of entry is this?")
                            appendLine()
                            appendLine("• Money received — someone paid you, or " +
                                "repaid something you lent them. This decreases " +
                                "what they owe you.")
                            appendLine()
                            append("• Money repaid — you paid back something " +
                                "you'd previously borrowed, or you lent someone " +
                                "money. This decreases what you owe them, or " +
                                "increases what they owe you.")
                        },
                    )
                },
                confirmButton = {
                    TextButton(onClick = {
                        showAddChoice = false
                        viewModel.startInsert("IN")
                    }) { Text("Money received") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        showAddChoice = false
                        viewModel.startInsert("OUT")
                    }) { Text("Money repaid") }
                },
            )
        }

        // The floating button only opens the add-entry picker; the bottom bar and the body both
        // read and write the same tab state.
        Scaffold(
            bottomBar = { AuthorizedNavBar(tab).Content() },
            floatingActionButton = {
                FloatingActionButton(
                    onClick = { showAddChoice = true },
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ) {
                    Icon(Icons.Filled.Add, "Add entry")
                }
            }
        ) { padding ->
            Box(modifier = Modifier.padding(padding)) {
                // Tab indices 0 to 3 follow the order of the navigation items; else covers
                // index 3 (Settings).
                when (tab.value) {
                    // The ledger screen reports messages through this lambda, which shows each one
                    // as a short Toast over the activity.
                    0 -> LedgerScreen(viewModel) { message ->
                        Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
                    }
                    1 -> SummaryScreen(txns)
                    2 -> LoansScreen()
                    else -> SettingsScreen(logs, viewModel.installId)
                }
            }
        }
    }
}
