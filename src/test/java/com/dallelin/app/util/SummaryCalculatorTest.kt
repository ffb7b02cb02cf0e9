/*
 * Checks SummaryCalculator's totals, category spending, insight lines and personalised insight
 * against small hand-made ledgers.
 */
package com.dallelin.app.util

import com.dallelin.app.data.TransactionEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Also used by RecurringPatternDetectorTest. Defaults give a counted, non-transfer Food entry
 * dated now.
 */
fun sampleTx(dir: String, amount: Double, category: String = "Food", transfer: Boolean = false, include: Boolean = true,
       ts: Long = System.currentTimeMillis(), description: String? = null) =
    TransactionEntity(direction = dir, category = category, amount = amount, counterparty = "X", counterpartyPhone = null,
        balanceAfter = null, rawMessage = "", smsTimestamp = ts, description = description, isTransfer = transfer,
        includeInSummary = include)

class SummaryCalculatorTest {
    // Of the three outgoing entries, the transfer (300) and the excluded one (200) drop out, so
    // expenses and the Food total are both 400.
    private val mixed = listOf(sampleTx("in", 1000.0), sampleTx("out", 400.0), sampleTx("out", 300.0, transfer = true), sampleTx("out", 200.0, include = false))

    @Test fun transfersAndExcludedLeftOut() {
        val s = SummaryCalculator.groupByPeriod(mixed, SummaryPeriod.MONTHLY).single()
        assertEquals(1000.0, s.revenue, 0.0)
        assertEquals(400.0, s.expenses, 0.0)
        assertEquals(400.0, SummaryCalculator.categoryBreakdown(mixed).single().total, 0.0)
        assertEquals(400.0, SummaryCalculator.currentMonthSpendByCategory(mixed)["Food"]!!, 0.0)
    }

    // Takes the second insight from a ledger with 1,000 income and one expense.
    private fun savingsLine(out: Double) = SummaryCalculator.buildInsights(listOf(sampleTx("in", 1000.0), sampleTx("out", out)))[1]

    @Test fun savingsRateBranches() {
        assertEquals(1, SummaryCalculator.buildInsights(listOf(sampleTx("out", 5.0))).size)
        // Spending 1,500 exceeds income by 500. Spending 950 saves 5%, under 10%, so it is a risk.
        // Spending 850 saves 15%, "reasonable". Spending 700 saves 30%, "healthy".
        assertTrue(savingsLine(1500.0).run { isRisk && text.contains("500.00 more") })
        assertTrue(savingsLine(950.0).run { isRisk && text.contains("less than 10%") })
        assertTrue(savingsLine(850.0).run { !isRisk && text.contains("15%") && text.contains("reasonable") })
        assertTrue(savingsLine(700.0).run { !isRisk && text.contains("30%") && text.contains("healthy") })
    }

    @Test fun fulizaFeesFlagged() {
        // A "Fuliza Fee" category entry produces a risk line as the last insight, quoting its
        // 20.00 total.
        val last = SummaryCalculator.buildInsights(listOf(sampleTx("in", 1000.0), sampleTx("out", 100.0), sampleTx("out", 20.0, "Fuliza Fee"))).last()
        assertTrue(last.isRisk && last.text.contains("Fuliza cost you Ksh 20.00"))
    }

    @Test fun personalisedInsightOrder() {
        fun ps(rev: Double, exp: Double) = PeriodSummary("p", 0, rev, exp)
        // The first period is compared with the second. Net 110 against 20 gives congratulations
        // with the name trimmed. Lower spending (40 against 80) gives "spent less". Higher
        // spending gives null, as do a blank name with zero spending and a single period.
        assertTrue(SummaryCalculator.personalizedInsight(listOf(ps(200.0, 90.0), ps(100.0, 80.0)), "month", " Ann ")!!.text.startsWith("Congratulations Ann"))
        assertTrue(SummaryCalculator.personalizedInsight(listOf(ps(50.0, 40.0), ps(100.0, 80.0)), "month", "Ann")!!.text.startsWith("Ann, you spent less"))
        assertNull(SummaryCalculator.personalizedInsight(listOf(ps(50.0, 90.0), ps(100.0, 80.0)), "month", "Ann"))
        assertNull(SummaryCalculator.personalizedInsight(listOf(ps(200.0, 0.0), ps(100.0, 80.0)), "month", " "))
        assertNull(SummaryCalculator.personalizedInsight(listOf(ps(200.0, 0.0)), "month", "Ann"))
    }
}
