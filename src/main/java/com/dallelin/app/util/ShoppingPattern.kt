package com.dallelin.app.util

/**
 * Item shopping habit detected from purchase history.
 */
data class ShoppingPattern(
    val name: String,
    val typicalQuantity: String,
    val timesPurchased: Int,
    val averageIntervalDays: Double,
    val lastPurchasedMillis: Long,
    val predictedNextMillis: Long
)
