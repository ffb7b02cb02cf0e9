package com.dallelin.app.util

import com.dallelin.app.data.TransactionEntity
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Pure calculation logic for summaries and insights. No Android dependencies.
 *
 * IMPORTANT convention enforced here: only non-[TransactionEntity.isTransfer] rows
 * contribute to income or expense totals. Pure account transfers (e.g. bank<->M-Pesa)
 * are recorded but deliberately excluded so they don't inflate money-in/money-out.
 */
object SummaryCalculator {

    /** Zone used for all period bucketing. */
    private val zone: ZoneId = ZoneId.systemDefault()

    /** Sums income and expenses per period (day/week/month/year), newest period first. */
    fun groupByPeriod(transactions: List<TransactionEntity>, period: SummaryPeriod): List<PeriodSummary> =
        transactions
            .filter { !it.isTransfer && it.includeInSummary }
            .groupBy { periodKeyAndLabel(it.smsTimestamp, period) }
            .map { (key, rows) ->
                val (sortKey, label) = key
                // Rows whose direction is neither "in" nor "out" still create a period but add to
                // neither total.
                PeriodSummary(
                    label = label,
                    sortKey = sortKey,
                    revenue = rows.filter { it.direction == "in" }.sumOf { it.amount },
                    expenses = rows.filter { it.direction == "out" }.sumOf { it.amount },
                )
            }
            .sortedByDescending { it.sortKey }

    private fun periodKeyAndLabel(timestampMillis: Long, period: SummaryPeriod): Pair<Long, String> {
        // Bucketing uses the device's current zone, so a zone change can move a transaction near
        // midnight into a different period.
        val date = Instant.ofEpochMilli(timestampMillis).atZone(zone).toLocalDate()
        return when (period) {
            SummaryPeriod.DAILY -> date.toEpochDay() to date.format(
                DateTimeFormatter.ofPattern("d MMM yyyy", Locale.getDefault()),
            )
            SummaryPeriod.WEEKLY -> {
                // Weeks always start on Monday, whatever the locale: a Wednesday (dayOfWeek 3)
                // steps back 2 days. The sort key is that Monday's epoch day, so weeks order
                // chronologically.
                val startOfWeek = date.minusDays((date.dayOfWeek.value - 1).toLong())
                startOfWeek.toEpochDay() to "Week of ${startOfWeek.format(DateTimeFormatter.ofPattern("d MMM", Locale.getDefault()))}"
            }
            SummaryPeriod.MONTHLY -> {
                // The key is year * 100 + month, e.g. March 2024 becomes 202403. It sorts
                // chronologically and never collides across years.
                val ym = java.time.YearMonth.from(date)
                (ym.year * 100L + ym.monthValue) to ym.format(
                    DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()),
                )
            }
            SummaryPeriod.YEARLY -> date.year.toLong() to date.year.toString()
        }
    }

    /** Groups outgoing spend by its own description text (defaulting to counterparty when blank). */
    fun descriptionBreakdown(transactions: List<TransactionEntity>): List<CategoryTotal> {
        val expenses = transactions.filter { it.direction == "out" && !it.isTransfer && it.includeInSummary }
        val total = expenses.sumOf { it.amount }
        // A zero total returns early so every share below has a positive divisor. The shares of
        // the returned rows sum to 1.
        if (total <= 0.0) return emptyList()
        // The key is the trimmed description. A blank or whitespace-only description falls back to
        // the counterparty, and a blank counterparty falls back to "Unlabeled".
        return expenses
            .groupBy { it.description?.trim()?.ifEmpty { null } ?: it.counterparty.ifBlank { "Unlabeled" } }
            .map { (description, rows) ->
                val amount = rows.sumOf { it.amount }
                CategoryTotal(description, amount, amount / total)
            }
            .sortedByDescending { it.total }
    }

    /** Groups outgoing spend by category, largest first, with share of total expenses. */
    fun categoryBreakdown(transactions: List<TransactionEntity>): List<CategoryTotal> {
        val expenses = transactions.filter { it.direction == "out" && !it.isTransfer && it.includeInSummary }
        val total = expenses.sumOf { it.amount }
        // A zero total returns early so every share below has a positive divisor. The shares of
        // the returned rows sum to 1.
        if (total <= 0.0) return emptyList()
        return expenses
            .groupBy { it.category }
            .map { (category, rows) ->
                val amount = rows.sumOf { it.amount }
                CategoryTotal(category, amount, amount / total)
            }
            .sortedByDescending { it.total }
    }

    /**
     * Builds the period's insights from the given transactions.
     */
    fun buildInsights(transactions: List<TransactionEntity>): List<Insight> {
        // An empty list gives no insights at all, not even the no-income message.
        if (transactions.isEmpty()) return emptyList()

        val income = transactions.filter { it.direction == "in" && !it.isTransfer && it.includeInSummary }.sumOf { it.amount }
        val expenses = transactions.filter { it.direction == "out" && !it.isTransfer && it.includeInSummary }.sumOf { it.amount }
        val breakdown = categoryBreakdown(transactions)
        val insights = mutableListOf<Insight>()

        // This return also keeps net / income below from dividing by zero. When there is no
        // income, only this single insight is returned.
        if (income <= 0.0) {
            insights += Insight("No income recorded yet in this period — insights will appear once money comes in.")
            return insights
        }

        val net = income - expenses
        // Retention rate, clamped to between -1000% and 100%.
        val savings = (net / income).coerceIn(-10.0, 1.0)

        breakdown.firstOrNull()?.let { top ->
            val pct = (top.shareOfExpenses * 100).format(0)
            insights += Insight("Biggest spending area: ${top.category} — Ksh ${top.total.format()} ($pct% of total expenses).")
        }

        when {
            // Order matters. Overspending is caught first, so the next branch only sees savings
            // from 0 (expenses equal income) up to just under 0.1.
            expenses > income -> {
                val overspend = (expenses - income).format()
                insights += Insight(buildString {
                    append("You spent Ksh ").append(overspend).append(" more than you received in this period. ")
                    breakdown.firstOrNull()?.let { append("Reviewing ${it.category} spending would have the biggest impact.") }
                        ?: append("Reviewing your biggest expense category would have the biggest impact.")
                }, isRisk = true)
            }
            // Below 10% retained is flagged; 20% and above counts as a healthy margin.
            savings < 0.1 -> insights += Insight(
                "You're keeping less than 10% of what comes in as savings this period. Trimming your top spending category is the fastest way to change that.",
                isRisk = true,
            )
            // Example: income 10,000 and expenses 8,500 give savings 0.15, which falls to the else
            // branch and shows "15%".
            savings >= 0.2 -> insights += Insight(
                "You're retaining ${(savings * 100).format(0)}% of income this period — a healthy margin. Worth setting a fixed amount aside regularly while this holds.",
            )
            else -> insights += Insight(
                "You're retaining ${(savings * 100).format(0)}% of income this period — reasonable, with some room to build a bigger buffer.",
            )
        }

        // Second-largest spending area, if any.
        breakdown.getOrNull(1)?.let { second ->
            val pct = (second.shareOfExpenses * 100).format(0)
            insights += Insight("Second largest area: ${second.category} — Ksh ${second.total.format()} ($pct%).")
        }

        // Fuliza fees are overdraft charges, called out on their own.
        val loanFees = transactions
            .filter { it.category == "Fuliza Fee" && !it.isTransfer && it.includeInSummary }
            .sumOf { it.amount }
        // These fees are summed regardless of direction and may also appear in the category
        // breakdown above.
        if (loanFees > 0.0) {
            insights += Insight(
                "Fuliza cost you Ksh ${loanFees.format()} this period — that's the price of the overdraft itself, separate from whatever you spent it on.",
                isRisk = true,
            )
        }

        return insights
    }

    /**
     * Compares the current period to the immediately previous one (see [groupByPeriod]
     * for the ordering — most recent period first) and returns a short line, addressed
     * by name, only when it was actually achieved. Returns null when no name is given,
     * there's no prior period to compare against, or neither milestone was met.
     */
    fun personalizedInsight(periodRows: List<PeriodSummary>, periodLabel: String, preferredName: String): Insight? {
        // Index 0 must be the current period and index 1 the previous one, as in the newest-first
        // output of groupByPeriod.
        if (preferredName.isBlank() || periodRows.size < 2) return null
        val current = periodRows[0]
        val previous = periodRows[1]
        val name = preferredName.trim()
        return when {
            // A higher net wins over lower spending, so the spending line only appears when net
            // did not rise.
            current.net > previous.net ->
                Insight("Congratulations $name, you saved more this $periodLabel! Keep up the good work!")
            current.expenses < previous.expenses ->
                Insight("$name, you spent less this $periodLabel. Keep up the good work!")
            else -> null
        }
    }

    /** Per-category spend for the current calendar month — used for budget progress. */
    fun currentMonthSpendByCategory(transactions: List<TransactionEntity>): Map<String, Double> {
        // "Now" is read on every call, so the same list can give different results across a month
        // boundary.
        val thisMonth = java.time.YearMonth.now(zone)
        return transactions
            .filter { it.direction == "out" && !it.isTransfer && it.includeInSummary }
            .filter {
                java.time.YearMonth.from(Instant.ofEpochMilli(it.smsTimestamp).atZone(zone).toLocalDate()) == thisMonth
            }
            .groupBy { it.category }
            .mapValues { (_, rows) -> rows.sumOf { it.amount } }
    }

    /** `yyyy-MM` key for the current month. */
    fun currentMonthKey(): String =
        java.time.YearMonth.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM"))

    /** Money amount with thousands separators and two decimals. */
    private fun Double.format(): String = "%,.2f".format(this)

    /** Plain number with the given decimals and no grouping, used for percentages. */
    private fun Double.format(decimals: Int): String = "%.${decimals}f".format(this)
}
