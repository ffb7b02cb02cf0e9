package com.dallelin.app.util

import com.dallelin.app.data.TransactionEntity
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Learns the user's supermarket shopping cycle — how often they shop, what it costs, and
 * when the next trip is likely — from the given transactions.
 */
object SupermarketShoppingAnalyzer {

    /** Fewest (observed) shopping trips needed before a cycle is worth reporting. */
    private const val MIN_TRIPS = 2
    /**
     * Captured once when the object is first used, so later device time-zone changes aren't picked
     * up.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    /**
     * Only outgoing, non-transfer payments that are included in summaries count as trips; the
     * result is newest first.
     */
    fun findSupermarketTrips(transactions: List<TransactionEntity>): List<Pair<TransactionEntity, String>> =
        transactions
            .filter { it.direction == "out" && !it.isTransfer && it.includeInSummary }
            .mapNotNull { tx -> SupermarketNames.matches(tx.counterparty)?.let { tx to it } }
            .sortedByDescending { it.first.smsTimestamp }

    /** Null when there aren't enough supermarket trips yet to call it a real pattern. */
    fun detectCycle(transactions: List<TransactionEntity>): SupermarketCycle? {
        // Re-sorted oldest first so every interval is positive and trips.last() is the most recent
        // trip.
        val trips = findSupermarketTrips(transactions).sortedBy { it.first.smsTimestamp }
        if (trips.size < MIN_TRIPS) return null

        // Fractional days are kept: trips at day 0, 7 and 14 give intervals 7.0 and 7.0, averaging
        // 7.0.
        val intervalsInDays = trips.map { it.first.smsTimestamp }
            .zipWithNext { a, b -> (b - a) / (24.0 * 60 * 60 * 1000) }
        val averageIntervalDays = intervalsInDays.average()

        // Trips averaging less than a day apart aren't reported as a shopping cycle.
        if (averageIntervalDays < 1.0) return null

        val (lastTx, lastStore) = trips.last()
        // For a 7.0-day average, the prediction is the last trip plus 604,800,000 ms.
        val predictedNext = lastTx.smsTimestamp + (averageIntervalDays * 24 * 60 * 60 * 1000).toLong()

        return SupermarketCycle(
            tripCount = trips.size,
            averageIntervalDays = averageIntervalDays,
            averageSpend = trips.map { it.first.amount }.average(),
            lastTripMillis = lastTx.smsTimestamp,
            lastStoreName = lastStore,
            mostFrequentStore = trips.groupingBy { it.second }.eachCount()
                .maxByOrNull { it.value }?.key ?: lastStore,
            predictedNextTripMillis = predictedNext,
        )
    }

    /** Days until the predicted next trip (0 = expected today). */
    fun daysUntilNextTrip(cycle: SupermarketCycle, nowMillis: Long = System.currentTimeMillis()): Long {
        // Compares calendar dates in the device zone rather than elapsed time: a prediction one
        // hour away but past midnight gives 1, and an overdue one gives a negative number.
        val today = java.time.Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
        val predictedDate = java.time.Instant.ofEpochMilli(cycle.predictedNextTripMillis)
            .atZone(zone).toLocalDate()
        return ChronoUnit.DAYS.between(today, predictedDate)
    }
}
