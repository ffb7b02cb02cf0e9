/*
 * Renders SummaryScreen over a fixed four-entry ledger and checks for the totals, percentages,
 * insights and hints it should show. Clicking the mode buttons switches between monthly and yearly
 * totals, bar and pie labels, and category or description breakdowns. The tall qualifier gives the
 * text checks more of the screen laid out at once.
 */
package com.dallelin.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.ui.SummaryScreen
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h3000dp")
class SummaryScreenTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Noon on the 10th in the system zone places each entry well inside its month, whatever the
     * zone.
     */
    private fun entry(month: Int, direction: String, amount: Double, category: String, description: String) = TransactionEntity(
        direction = direction, category = category, amount = amount, counterparty = "", counterpartyPhone = null,
        balanceAfter = null, rawMessage = "", description = description,
        smsTimestamp = LocalDate.of(2024, month, 10).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
    )

    // March: 10,000 in, 3,000 lunch (Food) and 1,000 matatu (Transport) out; April: 500 lunch out.
    private val ledger = listOf(
        entry(3, "in", 10_000.0, "Salary", "Pay"),
        entry(3, "out", 3_000.0, "Food", "Lunch"),
        entry(3, "out", 1_000.0, "Transport", "Matatu"),
        entry(4, "out", 500.0, "Food", "Lunch"),
    )

    /**
     * Needs at least one match; onFirst tolerates text that appears in several places, such as an
     * amount repeated in a table and a chart.
     */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring = substring).onFirst().assertExists()

    private fun absent(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring = substring).assertCountEquals(0)

    @Test
    fun twoMonthsShowTheirTotalsAndTheBiggestCategory() {
        rule.setContent { SummaryScreen(ledger) }
        shown("March 2024"); shown("April 2024")
        // March: revenue 10,000 and expenses 3,000 + 1,000 = 4,000, leaving 6,000. April: expenses
        // 500 with no income, leaving -500.
        shown("Ksh 10,000.00"); shown("Ksh 4,000.00"); shown("Ksh 6,000.00")
        shown("Ksh 500.00"); shown("Ksh -500.00")
        // Category table, ordered largest first, with the share of all expenses.
        shown("Food"); shown("Ksh 3,500.00"); shown("78%")
        shown("Biggest spending area: Food — Ksh 3,500.00 (78% of total expenses).")

        rule.onNodeWithText("Yearly").performClick()
        // The whole year: expenses 4,500 and net 10,000 - 4,500 = 5,500. The month rows are gone.
        shown("2024"); shown("Ksh 4,500.00"); shown("Ksh 5,500.00")
        absent("March 2024")
    }

    @Test
    fun descriptionsAndPieChartChangeTheBreakdown() {
        rule.setContent { SummaryScreen(ledger) }
        // The default view labels bars as "name: amount", breaks down by category and shows no
        // percentage labels.
        shown("Transport"); shown("Food: Ksh 3,500.00"); absent("Matatu"); absent("— 78%", substring = true)

        rule.onNodeWithText("Pie chart").performClick()
        // The pie chart switches the labels to "name — percent".
        shown("Food — 78%", substring = true); absent("Food: Ksh 3,500.00")

        rule.onNodeWithText("Descriptions").performClick()
        // By description, Lunch gathers both food entries (3,500, 78%), and Matatu appears
        // separately.
        shown("Description"); shown("Matatu"); shown("Lunch — 78%", substring = true)
        absent("Food — 78%", substring = true)

        rule.onNodeWithText("Bar chart").performClick()
        shown("Lunch: Ksh 3,500.00"); absent("Lunch — 78%", substring = true)
    }

    @Test
    fun emptyLedgerShowsTheHints() {
        rule.setContent { SummaryScreen(emptyList()) }
        shown("No entries recorded yet.")
        shown("Nothing to chart yet for this view.")
        shown("No expenses recorded yet.")
        shown("Insights appear once entries are recorded.")
        // With no entries, the chart toggle is not offered at all.
        absent("Pie chart")
    }
}
