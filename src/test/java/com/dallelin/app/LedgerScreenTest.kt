/*
 * Compose UI tests of the ledger screen, run under Robolectric against the app's real Room
 * database singleton. Each test first inserts rows through the transaction DAO, then shows the
 * screen and polls for text, because the view model loads its lists asynchronously. `setUp` must
 * reset the singleton before `show` builds the view model, so that the screen reads this test's
 * database. The helper functions at the top are also used by the other test classes to build
 * entries and to swap or drop the singleton.
 */
package com.dallelin.app

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.ui.CashEntryActivity
import com.dallelin.app.ui.LedgerScreen
import com.dallelin.app.ui.LedgerViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Every entry built here is outgoing and is stamped with the current time. `described` is true
 * exactly when a description is given. For example, `ledgerTx("A")` has amount 100.0, category
 * "Sent", described false and rawMessage "msg A 100.0".
 */
fun ledgerTx(counterparty: String, amount: Double = 100.0, category: String = "Sent", description: String? = null, pending: Boolean = false, ignored: Boolean = false) =
    TransactionEntity(
        direction = "out", category = category, amount = amount, counterparty = counterparty, counterpartyPhone = null,
        balanceAfter = null, rawMessage = "msg $counterparty $amount", smsTimestamp = System.currentTimeMillis(),
        description = description, described = description != null, isPending = pending, ignored = ignored
    )

/** Puts [db] in place of the database singleton (without closing the old one). */
fun setDatabaseSingleton(db: AppDatabase?) = AppDatabase::class.java.getDeclaredField("instance").run { isAccessible = true; set(null, db) }

/** Forgets the database singleton (without closing it), so the next getInstance opens one for this test's application. */
fun dropDatabaseSingleton() = setDatabaseSingleton(null)

/** Drops the singleton left from an earlier test, so each test opens its own app's database. */
fun freshLedgerDb(): AppDatabase {
    // Reflection reaches the static `instance` field. The old database is closed before the field
    // is nulled, so the earlier test's connection is not left open, and `getInstance` then opens a
    // database for the current application.
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
    return AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LedgerScreenTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var db: AppDatabase
    /**
     * Collects every string the screen passes to its message callback, in order. The restore test
     * asserts on it.
     */
    private val messages = mutableListOf<String>()

    @Before fun setUp() { db = freshLedgerDb() }

    /**
     * The view model is built from the application context, so it goes through the same singleton
     * that `setUp` just opened.
     */
    private fun show() {
        val viewModel = LedgerViewModel(ApplicationProvider.getApplicationContext())
        rule.setContent { LedgerScreen(viewModel) { messages += it } }
    }

    /**
     * Matches by substring and gives up after 5 seconds, at which point `waitUntil` throws and
     * fails the test.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsDescribedEntryAndShowsPendingAsPending() {
        runBlocking {
            db.transactionDao().insert(ledgerTx("JAVA HOUSE", category = "Food & Dining (Restaurants/Eateries)", description = "Lunch"))
            db.transactionDao().insert(ledgerTx("SHOP PENDING", pending = true))
        }
        show()
        // The described row is expected to show its description followed by a middle dot and the
        // category. The substring match lets the rest of the long category name follow "Food".
        waitFor("Lunch · Food")
        rule.onNodeWithText("(AD) JAVA HOUSE").assertIsDisplayed()
        waitFor("Needs a description")
        // The single pending entry is counted in the header as (1) and is listed under it.
        rule.onNodeWithText("Waiting for a description (1)").assertIsDisplayed()
        rule.onNodeWithText("(AD) SHOP PENDING").assertIsDisplayed()
    }

    @Test
    fun logCashButtonStartsCashEntry() {
        show()
        rule.onNodeWithText("Log cash").performClick()
        // Robolectric's shadow of the application records activities started from it, so the
        // intent from the click can be read back here.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(CashEntryActivity::class.java.name, started.component?.className)
    }

    @Test
    fun restoringIgnoredEntryBringsItBack() {
        runBlocking { db.transactionDao().insert(ledgerTx("PROMO SENDER", description = "Promo", ignored = true)) }
        show()
        waitFor("Show ignored (1)")
        rule.onNodeWithText("Show ignored (1)").performClick()
        rule.onNodeWithText("Restore").performClick()
        // The ignored counter text vanishing shows that the restored entry has left the ignored
        // set.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("ignored (1)", substring = true).fetchSemanticsNodes().isEmpty() }
        waitFor("(AD) PROMO SENDER")
        rule.onNodeWithText("(AD) PROMO SENDER").assertIsDisplayed()
        // Exactly one message is expected, so the restore reported once and nothing else was
        // shown.
        assertEquals(listOf("Entry restored to your ledger"), messages)
    }
}
