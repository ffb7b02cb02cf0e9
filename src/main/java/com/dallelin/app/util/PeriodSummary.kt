package com.dallelin.app.util

/**
 * One bucket of a period summary: total revenue and total expenses for the
 * period named by [label]. [sortKey] orders the buckets.
 */
data class PeriodSummary(
    val label: String,
    val sortKey: Long,
    val revenue: Double,
    val expenses: Double,
) {
    /**
     * Negative when expenses exceed revenue, e.g. 1000 - 1500 = -500.
     */
    val net: Double get() = revenue - expenses
}
