/*
 * These tests drive DescribeActivity through its Compose nodes. Each screen test inserts a pending
 * entry, posts its notification and opens the screen, then checks what saving, Later and Ignore do
 * to the stored row and to that notification. The budget test calls SaveDescriptionTask directly
 * to follow the 80 % warning across several saves. The last test checks CategoryAutofill's text
 * and counterparty suggestions. Because the plain Application skips the app's start-up, setUp
 * creates the notification channel itself.
 */
package com.dallelin.app

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.BudgetEntity
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.notifications.NotificationHelper
import com.dallelin.app.ui.DescribeActivity
import com.dallelin.app.ui.SaveDescriptionTask
import com.dallelin.app.util.CategoryAutofill
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1000dp")
class DescribeActivityTest {
    /**
     * The rule is empty because screens are launched through ActivityScenario; the rule only finds
     * and waits on their Compose nodes.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var db: AppDatabase
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * Filtering by channel keeps description notifications and budget warnings counted separately.
     */
    private fun notifications(channel: String) = shadowOf(manager).allNotifications.filter { it.channelId == channel }

    @Before fun setUp() {
        db = freshLedgerDb()
        NotificationHelper.createChannel(context)
    }

    /** Inserts the entry, posts its notification as the SMS path does, and opens the describe screen on it. */
    private fun open(t: TransactionEntity): Pair<Long, ActivityScenario<DescribeActivity>> {
        // insert returns the new id, and the copy carries it so the notification refers to the
        // stored row.
        val id = runBlocking { db.transactionDao().insert(t).also { NotificationHelper.showPendingDescriptionNotification(context, t.copy(id = it)) } }
        assertEquals(1, notifications(NotificationHelper.CHANNEL_ID).size)
        val scenario = ActivityScenario.launch<DescribeActivity>(
            Intent(context, DescribeActivity::class.java).putExtra(DescribeActivity.EXTRA_TRANSACTION_ID, id)
        )
        // The header with the counterparty appears only after the entry for the passed id has been
        // loaded.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Paid to ${t.counterparty}").fetchSemanticsNodes().isNotEmpty() }
        return id to scenario
    }

    @Test
    fun savingDescribesClearsPendingAndCancelsNotification() {
        val (id, _) = open(ledgerTx("SAFARICOM", pending = true))
        rule.onNode(hasSetTextAction()).performTextInput("Top up")
        rule.onNodeWithText("Sent").performClick() // the parsed category
        rule.onNodeWithText("Airtime").performScrollTo().performClick()
        // This is the only toggle on screen. After one click, the saved row's includeInSummary is
        // expected to be false.
        rule.onNode(isToggleable()).performScrollTo().performClick()
        rule.onNodeWithText("Save").performScrollTo().performClick()
        // The notification disappearing is the signal that the save has run.
        rule.waitUntil(5_000) { notifications(NotificationHelper.CHANNEL_ID).isEmpty() }
        runBlocking {
            val saved = db.transactionDao().getById(id)!!
            assertEquals(listOf<Any?>("Top up", "Airtime", false, false, true),
                listOf(saved.description, saved.category, saved.includeInSummary, saved.isPending, saved.described))
            // The saved row is now the only one the getAll flow emits.
            assertEquals(listOf(id), db.transactionDao().getAll().first().map { it.id })
        }
    }

    @Test
    fun ignoringHidesItAndLaterLeavesTheNotification() {
        val (_, later) = open(ledgerTx("SOMEONE", pending = true))
        rule.onNodeWithText("Later").performScrollTo().performClick()
        // Under Robolectric finish() leaves the scenario's state short of DESTROYED, so ask the activity itself.
        var finishing = false
        // Reads isFinishing through onActivity on each poll, for up to five seconds.
        rule.waitUntil(5_000) { later.onActivity { finishing = it.isFinishing }; finishing }
        later.close()
        // Later leaves the entry's notification in place.
        assertEquals(1, notifications(NotificationHelper.CHANNEL_ID).size)
        // The notifications are cleared because the next open expects exactly one.
        manager.cancelAll()

        val (id, _) = open(ledgerTx("PROMO", pending = true))
        rule.onNodeWithText("Ignore this transaction").performScrollTo().performClick()
        rule.waitUntil(5_000) { notifications(NotificationHelper.CHANNEL_ID).isEmpty() }
        runBlocking {
            assertTrue(db.transactionDao().getById(id)!!.ignored)
            // An ignored row leaves the getAll list and appears in getIgnored instead.
            assertTrue(db.transactionDao().getAll().first().isEmpty())
            assertTrue(id in db.transactionDao().getIgnored().first().map { it.id })
        }
    }

    @Test
    fun saveOver80PercentOfBudgetWarnsOncePerMonth() = runBlocking {
        // The limit is 1000. A save of 500 is 50 % and stays silent. Adding 350 makes 850 (85 %),
        // which warns. Adding 50 makes 900, but this month was already warned. Once the stored
        // month is set to another one, adding 10 (910) warns again.
        db.budgetDao().upsert(BudgetEntity("Airtime", 1000.0))
        suspend fun save(amount: Double) {
            val t = ledgerTx("SAFARICOM", amount, pending = true)
            // Each save inserts a new pending Airtime row and runs the task to completion before
            // the warnings are read.
            SaveDescriptionTask(context, t.copy(id = db.transactionDao().insert(t)), false, {}, "Credit", "Airtime", true, null).execute()
        }
        val warnings = { notifications(NotificationHelper.BUDGET_CHANNEL_ID) }
        save(500.0)
        assertTrue(warnings().isEmpty())
        save(350.0) // 85 %
        assertEquals("Approaching budget: Airtime", warnings().single().extras.getString(Notification.EXTRA_TITLE))
        manager.cancelAll()
        save(50.0) // 90 %, already warned this month
        assertTrue(warnings().isEmpty())
        db.budgetDao().setWarningState("Airtime", true, false, "2000-01") // last warned in another month
        save(10.0)
        assertEquals(1, warnings().size)
    }

    @Test
    fun autofillRules() = runBlocking {
        val lookup = listOf("coffee" to "Food & Dining (Restaurants/Eateries)", "rent" to "Rent")
        assertNull(CategoryAutofill.suggest("re", lookup)) // under three characters
        assertEquals("Rent", CategoryAutofill.suggest(" RENT ", lookup)) // exact, trimmed, any case
        // Here the text contains the key "coffee"; in the "ren" case the key contains the text.
        assertEquals("Food & Dining (Restaurants/Eateries)", CategoryAutofill.suggest("coffee shop", lookup))
        assertEquals("Rent", CategoryAutofill.suggest("ren", lookup)) // a key containing the text
        assertNull(CategoryAutofill.suggest("airtime", lookup))

        val dao = db.transactionDao()
        dao.insert(ledgerTx("LANDLORD", 100.0, "Rent", "House rent"))
        assertNull(CategoryAutofill.suggestForCounterparty(context, "LANDLORD")) // one row is no pattern
        dao.insert(ledgerTx("LANDLORD", 200.0, "Repairs / Maintenance", "Plumbing"))
        assertNull(CategoryAutofill.suggestForCounterparty(context, "LANDLORD")) // no majority
        dao.insert(ledgerTx("LANDLORD", 300.0, "Rent", "house rent"))
        // After three rows, Rent leads two to one. Its two descriptions differ only in case, so
        // the description is compared in lower case.
        val s = CategoryAutofill.suggestForCounterparty(context, "LANDLORD")!!
        assertEquals(listOf<Any>("house rent", "Rent", 2), listOf(s.description.lowercase(), s.category, s.timesSeen))
    }
}
