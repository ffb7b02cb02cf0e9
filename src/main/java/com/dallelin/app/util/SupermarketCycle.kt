package com.dallelin.app.util

/**
 * The supermarket shopping cycle RT learned from past trips — how often you shop, what it
 * costs, which store you use most, and when you'll likely next be shopping. Kept deliberately
 * simple: an average interval between trips, an average spend per trip, and a next-trip
 * prediction.
 */
data class SupermarketCycle(
    val tripCount: Int,
    val averageIntervalDays: Double,
    val averageSpend: Double,
    val lastTripMillis: Long,
    val lastStoreName: String,
    val mostFrequentStore: String,
    val predictedNextTripMillis: Long,
)
