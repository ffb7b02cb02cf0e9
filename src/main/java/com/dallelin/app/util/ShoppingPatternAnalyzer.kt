/*
 * Groups purchase history by trimmed, lowercased name and, for each item with at least two dated
 * purchases, averages the gaps in days and adds that average to the latest purchase to predict the
 * next one. Results are ordered soonest first, and daysUntilNext turns a prediction into calendar
 * days in the default time zone.
 */
package com.dallelin.app.util

import com.dallelin.app.data.ShoppingItemEntity
import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Detects shopping patterns from historical purchase data.
 */
object ShoppingPatternAnalyzer {

    private const val MIN_PURCHASES = 2
    private val zone = ZoneId.systemDefault()

    fun detectPatterns(history: List<ShoppingItemEntity>): List<ShoppingPattern> {
        val byItem = history.groupBy { it.name.trim().lowercase() }
        return byItem.mapNotNull { (_, purchases) ->
            buildPattern(purchases)
        }.sortedBy { it.predictedNextMillis }
    }

    private fun buildPattern(purchases: List<ShoppingItemEntity>): ShoppingPattern? {
        if (purchases.size < MIN_PURCHASES) return null
        val sorted = purchases.sortedBy { it.purchasedAt }
        // Undated entries are skipped here, so a group can pass the first size check and still
        // return null.
        val dates = sorted.mapNotNull { it.purchasedAt }
        if (dates.size < MIN_PURCHASES) return null

        // Each gap becomes fractional days; purchases on days 0, 10 and 20 average 10, predicting
        // day 30.
        val intervals = dates.zipWithNext { a, b ->
            (b - a).toDouble() / (24 * 60 * 60 * 1000)
        }
        val avgInterval = intervals.average()
        // Items bought more than once a day on average yield no pattern.
        if (avgInterval < 1.0) return null

        val lastPurchase = sorted.last()
        val lastMillis = dates.last()
        val predictedNext = lastMillis + (avgInterval * 24 * 60 * 60 * 1000).toLong()

        // The most frequent quantity is used; on a tie, the one seen first in date order wins.
        val quantity = sorted.groupingBy { it.quantity }
            .eachCount()
            .maxByOrNull { it.value }?.key
            ?: lastPurchase.quantity

        return ShoppingPattern(
            name = lastPurchase.name.trim(),
            typicalQuantity = quantity,
            timesPurchased = sorted.size,
            averageIntervalDays = avgInterval,
            lastPurchasedMillis = dates.last(),
            predictedNextMillis = predictedNext
        )
    }

    fun daysUntilNext(pattern: ShoppingPattern, nowMillis: Long = System.currentTimeMillis()): Long {
        val nowDate = Instant.ofEpochMilli(nowMillis).atZone(zone).toLocalDate()
        val nextDate = Instant.ofEpochMilli(pattern.predictedNextMillis).atZone(zone).toLocalDate()
        // Counts calendar-day boundaries, so the result is negative once the predicted date has
        // passed.
        return ChronoUnit.DAYS.between(nowDate, nextDate)
    }
}
