package com.dallelin.app

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.ui.LoansScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoansScreenTest {
    @get:Rule val rule = createComposeRule()
    private val dao get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext()).loanDao()

    /** A fresh database per test: the singleton would outlive the previous test's application. */
    @Before fun freshDb() = dropDatabaseSingleton()

    private fun waitFor(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextInput(value)

    private fun addLoan(lender: String, amount: String, fees: String) {
        rule.onNodeWithContentDescription("Add loan").performClick()
        if (lender.isNotEmpty()) type("Lender", lender)
        type("Amount borrowed (Ksh)", amount)
        if (fees.isNotEmpty()) type("Interest / fees (Ksh)", fees)
        rule.onNodeWithText("Save").performClick()
        rule.waitForIdle()
    }

    private fun pay(lender: String, amount: String) {
        rule.onNodeWithText(lender).performClick()
        type("Amount paid (Ksh)", amount)
        rule.onNodeWithText("Record").performClick()
    }

    @Test fun addedLoanListsBalanceWithFees() {
        rule.setContent { LoansScreen() }
        waitFor("No active loans. Tap + to add one.")
        addLoan("Fuliza", "1000", "150")
        waitFor("Ksh 1,150.00 left")
        rule.onNodeWithText("Includes Ksh 150.00 interest/fees", substring = true).assertExists()
    }

    @Test fun partialPaymentLowersBalanceAndFullPaymentSettles() {
        rule.setContent { LoansScreen() }
        addLoan("M-Shwari", "1000", "150")
        waitFor("Ksh 1,150.00 left")
        pay("M-Shwari", "400")
        waitFor("Ksh 750.00 left")
        pay("M-Shwari", "750")
        waitFor("M-Shwari — Ksh 1,150.00 settled")
        rule.onNodeWithText("Settled").assertExists()
        rule.onNodeWithText("No active loans. Tap + to add one.").assertExists()
        assertTrue(runBlocking { dao.getActiveLoans().first() }.isEmpty())
    }

    @Test fun blankLenderOrBadAmountSavesNothing() {
        rule.setContent { LoansScreen() }
        addLoan("", "500", "")
        rule.onNodeWithText("Add a loan").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        addLoan("Bank", "lots", "")
        rule.onNodeWithText("Add a loan").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        assertTrue(runBlocking { dao.getActiveLoans().first() + dao.getPaidLoans().first() }.isEmpty())
    }
}
