package com.dallelin.app.util

/**
 * A rate and when it was fetched. [isFromCache] marks a rate taken from storage
 * rather than freshly fetched.
 */
data class FxRateResult(
    val rate: Double,
    val fetchedAtMillis: Long,
    val isFromCache: Boolean,
)
