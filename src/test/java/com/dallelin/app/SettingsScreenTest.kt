/*
 * Compose tests of the settings screen, one per group of settings. Each test sets a known starting
 * value through `SettingsManager`, shows the screen, acts on it and then polls storage until the
 * saved value appears. The screen saves on its own coroutines, so a single read right after a
 * click could still see the old value. Names, theme, font scale, reminders, budget caps, SIM
 * labels, the app lock and PIN are read back from `SettingsManager`. Budgets are read from the
 * database.
 */
package com.dallelin.app

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.LogEntity
import com.dallelin.app.ui.SettingsScreen
import com.dallelin.app.ui.theme.AppThemeOption
import com.dallelin.app.util.Categories
import com.dallelin.app.util.SettingsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsScreenTest {
    @get:Rule val rule = createComposeRule()
    private val ctx: Application = ApplicationProvider.getApplicationContext()
    private val sm = SettingsManager

    /**
     * The logs are passed in directly, with "install-1" as the install id the screen receives.
     */
    private fun show(logs: List<LogEntity> = emptyList()) = rule.setContent { SettingsScreen(logs, "install-1") }
    /**
     * Scrolls to the node before clicking or typing unless `scroll = false`. The PIN fields and
     * the back buttons are used that way.
     */
    private fun click(text: String, scroll: Boolean = true) =
        rule.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
    private fun type(label: String, value: String, scroll: Boolean = true) =
        rule.onNodeWithText(label).apply { if (scroll) performScrollTo() }.performTextReplacement(value)

    /** Waits until [read] gives [expected]: the screen saves on its own coroutines. */
    private fun <T> eventually(expected: T, read: suspend () -> T) {
        repeat(100) {
            rule.waitForIdle()
            if (runBlocking { read() } == expected) return
            Thread.sleep(30)
        }
        assertEquals(expected, runBlocking { read() })
    }

    @Test fun theme() {
        // The stored theme starts as SYSTEM. Its label is tapped before BLUE's, and the test then
        // waits for BLUE to be saved.
        runBlocking { sm.setTheme(ctx, AppThemeOption.SYSTEM) }
        show()
        click(AppThemeOption.SYSTEM.label)
        click(AppThemeOption.BLUE.label)
        eventually(AppThemeOption.BLUE) { sm.themeFlow(ctx).first() }
    }

    @Test fun textSize() {
        show()
        // The first node offering a SetProgress action is taken as the text-size slider and set to
        // 1.2.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onFirst()
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(1.2f) }
        // Moving the slider alone is not expected to save the value; "Apply text size" does.
        click("Apply text size")
        eventually(1.2f) { sm.fontScaleFlow(ctx).first() }
    }

    @Test fun hibernate() {
        // Starting from false, two taps on the same switch should save true and then false.
        runBlocking { sm.setHibernate(ctx, false) }
        show()
        click("Pause description reminders")
        eventually(true) { sm.isHibernating(ctx) }
        click("Pause description reminders")
        eventually(false) { sm.isHibernating(ctx) }
    }

    @Test fun budgetCapsAndBudget() {
        runBlocking { sm.setBudgetCapsEnabled(ctx, true) }
        show()
        click("Warn me near my budget caps")
        eventually(false) { sm.isBudgetCapsEnabled(ctx) }
        click("Warn me near my budget caps")
        eventually(true) { sm.isBudgetCapsEnabled(ctx) }
        type("Limit", "5000")
        click("Save budget")
        eventually(5000.0) {
            // The limit is expected on the first category in `Categories.OPTIONS`. `null` while no
            // such budget row exists keeps the poll going.
            AppDatabase.getInstance(ctx).budgetDao().getAllOnce().firstOrNull { it.category == Categories.OPTIONS.first() }?.monthlyLimit
        }
    }

    @Test fun simLabels() {
        runBlocking { sm.setSimLabelsEnabled(ctx, true) }
        show()
        type("SIM 1 name", "Safaricom")
        eventually("Safaricom") { sm.simLabelFlow(ctx, 0).first() }
        // A name that is only a space is expected to fall back to "SIM 2". Index 1 is the second
        // SIM.
        type("SIM 2 name", " ")
        eventually("SIM 2") { sm.simLabelFlow(ctx, 1).first() }
        click("Show SIM labels in the ledger")
        eventually(false) { sm.simLabelsEnabledFlow(ctx).first() }
    }

    @Test fun lockAndPin() {
        runBlocking { sm.setAppLock(ctx, false); sm.clearAppPin(ctx) }
        show()
        click("Lock the app when it opens")
        eventually(true) { sm.appLockFlow(ctx).first() }
        click("Set app PIN")
        type("New PIN", "1234", scroll = false)
        type("Confirm PIN", "9999", scroll = false)
        click("Save PIN", scroll = false)
        rule.onNodeWithText("The PINs don't match.").assertIsDisplayed()
        // Mismatched PINs must leave no PIN stored.
        eventually(false) { sm.hasAppPinFlow(ctx).first() }
        type("Confirm PIN", "1234", scroll = false)
        click("Save PIN", scroll = false)
        eventually(true) { sm.verifyAppPin(ctx, "1234") }
        // "Clear app PIN" only appears once a PIN is stored, so the test waits for it before
        // tapping.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Clear app PIN").fetchSemanticsNodes().isNotEmpty() }
        click("Clear app PIN")
        eventually(false) { sm.hasAppPinFlow(ctx).first() }
    }

    @Test fun names() {
        runBlocking { sm.setNameInfo(ctx, "", "", "") }
        show()
        type("First name", "Amina")
        eventually("Amina") { sm.nameInfoFlow(ctx).first().firstName }
        type("Last name", "Otieno")
        eventually("Otieno") { sm.nameInfoFlow(ctx).first().lastName }
        type("Preferred name", "Mina")
        eventually(SettingsManager.NameInfo("Amina", "Otieno", "Mina")) { sm.nameInfoFlow(ctx).first() }
    }

    @Test fun logsAndReadmeOpenAndComeBack() {
        // A single log entry whose message the log view must show.
        show(listOf(LogEntity(1, 0L, "WARN", "Test", "a logged line", "install-1")))
        click("View logs")
        rule.onNodeWithText("a logged line").assertIsDisplayed()
        click("← Back", scroll = false)
        click("How this app works")
        rule.onNodeWithText("What this app does").assertIsDisplayed()
        click("← Back", scroll = false)
        // After both back taps, the main settings list is showing again.
        rule.onNodeWithText("View logs").performScrollTo().assertIsDisplayed()
    }
}
