/*
 * Compose tests of the loans screen: adding loans with fees, paying them down, rejecting bad input
 * and the moment a paid-off loan appears in both lists. Each test drops the database singleton so
 * that `getInstance` opens a fresh database for the current application. Most tests drive the UI
 * through the helpers and then read the DAO to confirm what was stored. One test installs its own
 * in-memory database whose reads run only when the test steps them, so the order in which the two
 * list queries refresh is controlled.
 */
package com.dallelin.app

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.room.Room
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.LoanEntity
import com.dallelin.app.ui.LoansScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executor
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class LoansScreenTest {
    @get:Rule val rule = createComposeRule()
    /**
     * A getter rather than a stored value, so each use resolves the current singleton, including
     * the one installed by `setDatabaseSingleton`.
     */
    private val dao get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).loanDao()

    /** A fresh database per test: the singleton would outlive the previous test's application. */
    @Before fun freshDb() = dropDatabaseSingleton()

    /**
     * Exact-text match, unlike the substring waits in the other screen tests.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextInput(value)

    /**
     * A blank lender or fee leaves that field untouched, so the dialog sees it empty.
     * `waitForIdle` lets the save settle before the caller checks anything.
     */
    private fun addLoan(lender: String, amount: String, fees: String) {
        rule.onNodeWithContentDescription("Add loan").performClick()
        if (lender.isNotEmpty()) type("Lender", lender)
        type("Amount borrowed (Ksh)", amount)
        if (fees.isNotEmpty()) type("Interest / fees (Ksh)", fees)
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
    }

    /**
     * Tapping the lender's row is what brings up the payment field.
     */
    private fun pay(lender: String, amount: String) {
        rule.onNodeWithText(lender).performClick()
        type("Amount paid (Ksh)", amount)
        rule.onNodeWithText("Record").performClick()
    }

    @Test fun addedLoanListsBalanceWithFees() {
        rule.setContent { LoansScreen() }
        waitFor("No active loans. Tap + to add one.")
        addLoan("Fuliza", "1000", "150")
        // 1000 borrowed plus 150 fees gives a balance of 1,150.00.
        waitFor("Ksh 1,150.00 left")
        rule.onNodeWithText("Includes Ksh 150.00 interest/fees", substring = true).assertExists()
    }

    @Test fun partialPaymentLowersBalanceAndFullPaymentSettles() {
        rule.setContent { LoansScreen() }
        addLoan("M-Shwari", "1000", "150")
        waitFor("Ksh 1,150.00 left")
        pay("M-Shwari", "400")
        // 1,150 − 400 leaves 750.00; paying that 750 clears the balance to zero.
        waitFor("Ksh 750.00 left")
        pay("M-Shwari", "750")
        waitFor("M-Shwari — Ksh 1,150.00 settled")
        rule.onNodeWithText("Settled").assertExists()
        // The active list refreshes apart from the settled one, so its empty state may come a moment later.
        waitFor("No active loans. Tap + to add one.")
        // Confirms in storage, not just on screen, that no loan is still active.
        assertTrue(runBlocking { dao.getActiveLoans().first() }.isEmpty())
    }

    /** The database's reads wait until the test runs them, one at a time, so each list's refresh is shown alone. */
    private class HeldReads : Executor {
        /**
         * A FIFO queue: `execute` only records a task. `runOne` takes the oldest one under the
         * lock and runs it outside the lock, or does nothing when the queue is empty.
         */
        private val tasks = ArrayDeque<Runnable>()
        @Synchronized override fun execute(task: Runnable) = tasks.addLast(task)
        fun runOne() = synchronized(this) { tasks.removeFirstOrNull() }?.run()
    }

    /** Paying a loan off, the settled list here refreshes before the active one, so the loan is in both for a moment. */
    @Test fun loanPaidOffWhileStillListedActiveKeepsTheScreen() {
        val reads = HeldReads()
        // Queries wait in `reads` until stepped, while transactions get their own single thread so
        // that writes such as the payment are not held back.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .setQueryExecutor(reads).setTransactionExecutor(Executors.newSingleThreadExecutor()).allowMainThreadQueries().build()
        setDatabaseSingleton(db)
        // The remaining balance is set directly to 1000 + 150, matching what the screen computes
        // for a new loan.
        runBlocking { dao.insert(LoanEntity(lenderName = "M-Shwari", totalAmount = 1000.0, remainingBalance = 1150.0, dueDate = null, interestFees = 150.0)) }
        rule.setContent { LoansScreen() }
        // Runs one held read at a time, letting Compose settle after each, until the text shows.
        // After 5 seconds `check` fails with the awaited text as its message.
        fun readUntil(text: String) {
            val end = System.currentTimeMillis() + 5000
            while (rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()) {
                check(System.currentTimeMillis() < end) { text }
                reads.runOne()
                rule.waitForIdle()
            }
        }
        readUntil("Ksh 1,150.00 left")
        pay("M-Shwari", "1150")
        readUntil("M-Shwari — Ksh 1,150.00 settled")
    }

    @Test fun blankLenderOrBadAmountSavesNothing() {
        rule.setContent { LoansScreen() }
        addLoan("", "500", "")
        // The dialog title still showing means Save was refused: first for a blank lender, then
        // for the non-numeric amount "lots".
        rule.onNodeWithText("Add a loan").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        addLoan("Bank", "lots", "")
        rule.onNodeWithText("Add a loan").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        // Neither the active nor the paid list holds a loan, so neither refused dialog wrote
        // anything.
        assertTrue(runBlocking { dao.getActiveLoans().first() + dao.getPaidLoans().first() }.isEmpty())
    }
}
