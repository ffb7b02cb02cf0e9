package com.dallelin.app.util

/**
 * A recurring pattern found in past transactions, with its average interval and
 * amount and the predicted time of the next occurrence.
 */
data class RecurringPattern(
    val description: String,
    val category: String,
    val occurrenceCount: Int,
    val averageIntervalDays: Double,
    val averageAmount: Double,
    val lastOccurrenceMillis: Long,
    val predictedNextMillis: Long,
)
