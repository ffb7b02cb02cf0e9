/*
 * Compose tests of the shopping reminder screen and the savings goal screen. Each test drops the
 * database singleton, so `getInstance` opens a fresh database for the current application. The
 * tests seed rows through the DAOs with timestamps counted back from `now`, show a screen and poll
 * for text with a 5 second limit. Storage is then checked through the DAOs to confirm what the
 * screen wrote.
 */
package com.dallelin.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.ShoppingItemEntity
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.ui.SavingsGoalScreen
import com.dallelin.app.ui.ShoppingCycleScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShoppingAndSavingsTest {
    @get:Rule val rule = createComposeRule()
    /**
     * A getter, so each use picks up the singleton reopened after `freshDb` dropped the old one.
     */
    private val db get() = AppDatabase.getInstance(ApplicationProvider.getApplicationContext())
    /**
     * One day is 86,400,000 ms. `now` is fixed per test, since JUnit makes a new instance for each
     * test method.
     */
    private val day = 24 * 60 * 60 * 1000L
    private val now = System.currentTimeMillis()

    @Before fun freshDb() = dropDatabaseSingleton()

    /**
     * Waits until the text's presence matches the flag. `gone = true` waits for the text to
     * disappear.
     */
    private fun waitFor(text: String, gone: Boolean = false) = rule.waitUntil(5000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() == gone
    }
    private fun type(label: String, value: String) = rule.onNodeWithText(label).performTextInput(value)

    @Test fun itemsAreAddedTickedClearedAndRemoved() {
        rule.setContent { ShoppingCycleScreen(onBack = {}) }
        // Milk is given quantity 2. Bread is given none and is expected to show as (1).
        type("Item", "Milk"); type("Qty", "2")
        rule.onNodeWithText("Add reminder").performClick()
        waitFor("1. Milk (2)")
        type("Item", "Bread")
        rule.onNodeWithText("Add reminder").performClick()
        waitFor("2. Bread (1)")
        // The first toggleable node is taken as Milk's, the first item in the list.
        rule.onAllNodes(isToggleable())[0].performClick()
        waitFor("Clear checked → add to history")
        rule.onNodeWithText("Clear checked → add to history").performClick()
        // Clearing moves Milk to history, and Bread is renumbered from 2 to 1.
        waitFor("1. Bread (1)")
        rule.onAllNodesWithText("Milk", substring = true).assertCountEquals(0)
        assertEquals(listOf("Milk"), runBlocking { db.shoppingItemDao().getHistory() }.map { it.name })
        // Only Bread remains, so this is the one Remove button on screen.
        rule.onNodeWithContentDescription("Remove").performClick()
        waitFor("1. Bread (1)", gone = true)
        assertTrue(runBlocking { db.shoppingItemDao().getActive().first() }.isEmpty())
    }

    @Test fun itemBoughtAtRegularIntervalIsSuggested() {
        runBlocking {
            // Two purchases 14 and 7 days ago, 7 days apart, should yield "every ~7 days", and
            // quantity 12 is the usual amount.
            listOf(14, 7).forEach { db.shoppingItemDao().insert(ShoppingItemEntity(name = "Eggs", quantity = "12", checked = true, purchasedAt = now - it * day)) }
        }
        rule.setContent { ShoppingCycleScreen(onBack = {}) }
        waitFor("Suggested for this trip")
        rule.onNodeWithText("Usually 12 · every ~7 days").assertExists()
        rule.onNodeWithText("Add").performClick()
        waitFor("1. Eggs (12)")
        // Adding the suggestion is expected to take it off the suggestion list.
        waitFor("Suggested for this trip", gone = true)
    }

    @Test fun supermarketCycleComesFromLedgerPayments() {
        runBlocking {
            // Two supermarket payments, 7 days apart. Their average is (2000 + 3000) / 2 = 2500,
            // and the counterparty "NAIVAS WESTLANDS" is expected to show as Naivas.
            listOf(14 to 2000.0, 7 to 3000.0).forEach { (ago, amount) ->
                db.transactionDao().insert(TransactionEntity(direction = "out", category = "Shopping", amount = amount, counterparty = "NAIVAS WESTLANDS",
                    counterpartyPhone = null, balanceAfter = null, rawMessage = "paid $amount", smsTimestamp = now - ago * day))
            }
        }
        rule.setContent { ShoppingCycleScreen(onBack = {}) }
        waitFor("Your supermarket shopping cycle")
        rule.onNodeWithText("Based on 2 real supermarket transactions in your ledger — mostly Naivas, about every 7 days, averaging Ksh 2,500", substring = true).assertExists()
        // The 3,000 payment, the more recent of the two, is expected to be listed.
        rule.onNodeWithText("Naivas — Ksh 3,000").assertExists()
    }

    @Test fun goalIsCreatedFilledAndDeleted() {
        rule.setContent { SavingsGoalScreen(onBack = {}) }
        rule.onNodeWithText("+ New goal").performClick()
        type("Name (e.g. Emergency fund)", "Laptop"); type("Target (KSh)", "1000")
        rule.onNodeWithText("Create").performClick()
        // A new goal starts at 0 of its 1000 target. Adding 400 and then 600 reaches it exactly.
        waitFor("Ksh 0 of Ksh 1,000")
        type("Add to this goal", "400")
        rule.onNodeWithText("Add").performClick()
        waitFor("Ksh 400 of Ksh 1,000")
        type("Add to this goal", "600")
        rule.onNodeWithText("Add").performClick()
        waitFor("Ksh 1,000 of Ksh 1,000 — reached!")
        // Once the goal is reached, the field for adding to it is gone.
        rule.onNodeWithText("Add to this goal").assertDoesNotExist()
        rule.onNodeWithText("✕").performClick()
        waitFor("No savings goals yet")
    }

    @Test fun blankNameOrNonPositiveTargetCreatesNothing() {
        rule.setContent { SavingsGoalScreen(onBack = {}) }
        rule.onNodeWithText("+ New goal").performClick()
        // The first Create has a target but no name. The loop then tries a name with targets 0 and
        // −5.
        type("Target (KSh)", "500")
        rule.onNodeWithText("Create").performClick()
        type("Name (e.g. Emergency fund)", "Car")
        listOf("0", "-5").forEach {
            rule.onNodeWithText("Target (KSh)").performTextReplacement(it)
            rule.onNodeWithText("Create").performClick()
            // The dialog staying open means each of these attempts was refused.
            rule.onNodeWithText("New savings goal").assertExists()
        }
        rule.onNodeWithText("Cancel").performClick()
        rule.waitForIdle()
        // No goal was stored by any of the refused attempts.
        assertTrue(runBlocking { db.savingsGoalDao().getAll().first() }.isEmpty())
    }
}
