/*
 * End-to-end tests of the main activity flow under Robolectric: first-run setup, the PIN lock, the
 * licence gate, the history import offer and the add-entry menu. Activities are launched through
 * `ActivityScenario`, and the empty compose rule finds whatever content they set. Before each
 * test, the database and view-model-factory singletons are nulled, DataStore preferences are
 * cleared and SMS and notification permissions are granted. Each test therefore begins from
 * first-run state unless it writes settings first. Waits also idle the main looper, because much
 * of the flow is posted work or is delayed.
 */
package com.dallelin.app

import android.Manifest
import android.app.Application
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.ui.MainActivity
import com.dallelin.app.ui.ManualEntryActivity
import com.dallelin.app.ui.theme.DalleLinTheme
import com.dallelin.app.util.InstallIdentity
import com.dallelin.app.util.SettingsManager
import com.dallelin.app.util.dataStore
import com.dallelin.app.work.SmsCatchUpWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class MainActivityTest {
    /**
     * An empty rule: the content comes from the launched activities, not from `setContent` on the
     * rule.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    /**
     * Matches an indeterminate progress indicator, the gate's loading spinner.
     */
    private val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)

    @Before fun fresh() {
        // Singletons that would keep an earlier test's database or Application (the view model's).
        listOf(AppDatabase::class.java to "instance", AndroidViewModelFactory::class.java to "_instance")
            .forEach { (c, f) -> c.getDeclaredField(f).run { isAccessible = true; set(null, null) } }
        // Clearing the preferences removes setup, lock and offer flags left by earlier tests.
        runBlocking { ctx.dataStore.edit { it.clear() } }
        // Permissions held, so no SMS disclosure dialog.
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Each poll advances the main looper by 20 ms so that posted and delayed main-thread work
     * runs. `atLeastOneRootRequired = false` lets polling start before the activity's window
     * exists.
     */
    private fun waitFor(m: SemanticsMatcher) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        rule.onAllNodes(m).fetchSemanticsNodes(atLeastOneRootRequired = false).isNotEmpty()
    }
    private fun waitFor(text: String) = waitFor(hasText(text))

    /** The licence check blocks here (no release signature), so jobs behind it are drawn directly. */
    private fun openAuthorizedApp(): ActivityScenario<MainActivity> {
        // Marking setup complete skips the setup form, so launch goes straight to the gate.
        runBlocking { SettingsManager.setSetupComplete(ctx) }
        val main = ActivityScenario.launch(MainActivity::class.java)
        waitFor("Access locked")
        // Replaces the activity's content with the authorized UI, wrapped in the app theme, once
        // the locked screen has shown.
        main.onActivity { it.setContent { DalleLinTheme { it.RenderAuthorizedApp() } } }
        return main
    }

    @Test fun setupRefusesEmptyFieldThenSavesNamesAndShowsLock() {
        runBlocking { SettingsManager.setAppLock(ctx, true); SettingsManager.setAppPin(ctx, "2468") }
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Get started")
        rule.onNodeWithText("First name").performTextInput("Amina")
        rule.onNodeWithText("Get started").performClick()
        // With only the first name filled in, setup refuses and shows this error.
        rule.onNodeWithText("Please fill in every field").assertExists()
        rule.onNodeWithText("Last name").performTextInput("Otieno")
        rule.onNodeWithText("Preferred name").performTextInput("Mina")
        rule.onNodeWithText("Get started").performClick()
        // The lock and PIN were set before launch, so finishing setup leads to the lock screen
        // instead of the gate.
        waitFor("Doh-Sasa is locked")
        assertEquals(SettingsManager.NameInfo("Amina", "Otieno", "Mina"), runBlocking { SettingsManager.nameInfoFlow(ctx).first() })
        assertTrue(runBlocking { SettingsManager.hasCompletedSetupFlow(ctx).first() })
    }

    @Test fun setupWithoutLockLeadsToTheGate() {
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("Get started")
        listOf("First name", "Last name", "Preferred name").forEach { rule.onNodeWithText(it).performTextInput("Jo") }
        rule.onNodeWithText("Get started").performClick()
        waitFor("Access locked")
    }

    @Test fun wrongPinShowsErrorAndRightPinUnlocks() {
        runBlocking {
            SettingsManager.setSetupComplete(ctx); SettingsManager.setAppLock(ctx, true); SettingsManager.setAppPin(ctx, "2468")
        }
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("App PIN")
        rule.onNodeWithText("App PIN").performTextInput("1111")
        rule.onNodeWithText("Unlock").performClick()
        waitFor("Wrong PIN, try again")
        // The wrong PIN clears the field, and with the field empty, Unlock is disabled.
        rule.onNodeWithText("Unlock").assertIsNotEnabled() // the PIN was cleared
        rule.onNodeWithText("App PIN").performTextInput("2468")
        rule.onNodeWithText("Unlock").performClick()
        // Unlocked: renderApp's licence gate replaces the lock screen.
        waitFor("Access locked")
        rule.onNodeWithText("Doh-Sasa is locked").assertDoesNotExist()
    }

    @Test fun gateShowsSpinnerThenLockedScreenWithInstallId() {
        runBlocking { SettingsManager.setSetupComplete(ctx) }
        // Freezing the Compose clock holds the gate on its spinner; resuming the clock lets it
        // reach the locked screen.
        rule.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java)
        waitFor(spinner)
        rule.onNodeWithText("Access locked").assertDoesNotExist()
        rule.mainClock.autoAdvance = true
        waitFor("Access locked")
        // The locked screen shows the install id, which `getOrCreateInstallId` returns again here
        // because it already exists.
        rule.onNodeWithText(InstallIdentity.getOrCreateInstallId(ctx)).assertExists()
        rule.onNodeWithText("Check again").performClick()
        rule.waitForIdle()
        // Tapping "Check again" ends back on the same locked screen.
        rule.onNodeWithText("Access locked").assertExists()
    }

    @Test fun historyImportOfferEnqueuesOneFullScan() {
        openAuthorizedApp()
        waitFor("Import existing transactions?")
        rule.onNodeWithText("Last year").performClick()
        rule.onNodeWithText("Import").performClick()
        val wm = WorkManager.getInstance(ctx)
        // The import is queued as unique work named "full_history_scan". Polling stops once
        // WorkManager lists it.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            wm.getWorkInfosForUniqueWork("full_history_scan").get().isNotEmpty()
        }
        val id = wm.getWorkInfosForUniqueWork("full_history_scan").get().single().id.toString()
        // The worker's input is read from WorkManager's own database on the IO dispatcher. `!!`
        // fails the test if no spec exists for the id.
        val input = runBlocking(Dispatchers.IO) { WorkManagerImpl.getInstance(ctx).workDatabase.workSpecDao().getWorkSpec(id)!!.input }
        assertTrue(input.getBoolean(SmsCatchUpWorker.KEY_IS_FULL_HISTORY_SCAN, false))
        // Choosing "Last year" gives a lookback of 365 × 24 = 8760 hours.
        assertEquals(365L * 24, input.getLong(SmsCatchUpWorker.KEY_LOOKBACK_HOURS, 0))
        assertTrue(runBlocking { SettingsManager.hasOfferedFullHistoryScan(ctx) })
    }

    @Test fun plusButtonChoicesEachSaveAnEntryOfThatDirection() {
        // Marking the offer as made keeps the import dialog, which the previous test shows appears
        // otherwise, from opening this time.
        runBlocking { SettingsManager.setOfferedFullHistoryScan(ctx) }
        val dao = AppDatabase.getInstance(ctx).transactionDao()
        // The index sets each pass's amount: 100 for "in", then 200 for "out". The index also
        // gives the row count expected after each save.
        listOf("Money received" to "in", "Money repaid" to "out").forEachIndexed { i, (choice, direction) ->
            val main = openAuthorizedApp()
            // Clears the queued activity starts, so `nextStartedActivity` is the one caused by
            // this click.
            shadowOf(ctx).clearNextStartedActivities()
            rule.onNodeWithContentDescription("Add entry").performClick()
            rule.onNodeWithText(choice).performClick()
            rule.waitForIdle()
            val next = shadowOf(ctx).nextStartedActivity
            assertEquals(ManualEntryActivity::class.java.name, next.component!!.className)
            // The main activity is closed before the manual entry activity is launched with the
            // captured intent.
            main.close()
            ActivityScenario.launch<ManualEntryActivity>(next).use {
                rule.onNodeWithText("Amount (KSH)").performTextInput("${100 * (i + 1)}")
                rule.onNodeWithText("Save").performClick()
                // Saving is asynchronous, so the test waits until the row count reaches i + 1.
                rule.waitUntil(5_000) { runBlocking { dao.getAllOnceSnapshot() }.size == i + 1 }
            }
            // `single` also fails if more than one row carries this pass's amount.
            assertEquals(direction, runBlocking { dao.getAllOnceSnapshot() }.single { it.amount == 100.0 * (i + 1) }.direction)
        }
    }
}
