package com.dallelin.app.util

import com.dallelin.app.data.TransactionEntity
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.abs

object RecurringPatternDetector {

    /** Minimum number of occurrences required to call something a "pattern". */
    private const val MIN_OCCURRENCES = 3

    /**
     * A pattern is only "consistent" if every interval between consecutive occurrences
     * is within this fraction of the average interval. 0.35 = ±35% from the average.
     */
    private const val MAX_INTERVAL_VARIANCE_RATIO = 0.35

    /**
     * Read once when the object is first used, so later changes to the system zone are not picked
     * up.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    /**
     * Scans a list of transactions and returns all detected patterns, sorted by
     * predictedNextMillis ascending (soonest upcoming first).
     */
    fun detectPatterns(transactions: List<TransactionEntity>): List<RecurringPattern> {
        val eligible = transactions.filter {
            !it.description.isNullOrBlank() &&
                !it.isTransfer &&
                it.includeInSummary &&
                it.direction == "out"
        }

        // Trimmed and lowercased so variations in case or surrounding spaces fall into one group.
        val grouped = eligible.groupBy { it.description!!.trim().lowercase() }

        return grouped.values
            .mapNotNull { txs -> buildPatternIfConsistent(txs) }
            .sortedBy { it.predictedNextMillis }
    }

    private fun buildPatternIfConsistent(txs: List<TransactionEntity>): RecurringPattern? {
        if (txs.size < MIN_OCCURRENCES) return null

        val sorted = txs.sortedBy { it.smsTimestamp }

        // Gaps between consecutive occurrences, in days
        val intervalsDays = sorted.zipWithNext { earlier, later ->
            (later.smsTimestamp - earlier.smsTimestamp) / 8.64E7
        }
        // Two entries with the same timestamp give a zero gap, so the whole group is rejected
        // rather than only the duplicate.
        if (intervalsDays.any { it <= 0.0 }) return null

        val avgIntervalDays = intervalsDays.average()
        // Rejects patterns that repeat more than once a day on average.
        if (avgIntervalDays < 1.0) return null

        val maxDeviation = intervalsDays.maxOf { abs(it - avgIntervalDays) }
        // For example, an average of 30 days allows each gap to be between 19.5 and 40.5 days.
        if (maxDeviation > MAX_INTERVAL_VARIANCE_RATIO * avgIntervalDays) return null

        val lastTimestamp = sorted.last().smsTimestamp
        val predictedNext = lastTimestamp + (24 * avgIntervalDays * 60 * 60 * 1000).toLong()

        return RecurringPattern(
            description = sorted.last().description!!.trim(),
            category = sorted.last().category,
            occurrenceCount = sorted.size,
            averageIntervalDays = avgIntervalDays,
            averageAmount = sorted.map { it.amount }.average(),
            lastOccurrenceMillis = lastTimestamp,
            predictedNextMillis = predictedNext
        )
    }

    /**
     * Returns the number of calendar days until a pattern's next expected occurrence,
     * relative to [nowMillis] (defaults to the current system time).
     */
    fun daysUntilNext(pattern: RecurringPattern, nowMillis: Long = System.currentTimeMillis()): Long {
        val today: LocalDate = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
        val nextDate: LocalDate = Instant.ofEpochMilli(pattern.predictedNextMillis).atZone(zone).toLocalDate()
        // Counts calendar-date boundaries in the zone, so a date already passed gives a negative
        // result.
        return ChronoUnit.DAYS.between(today, nextDate)
    }
}
