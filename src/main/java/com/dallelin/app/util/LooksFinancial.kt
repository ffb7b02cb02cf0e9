package com.dallelin.app.util

/**
 * Cheap, dependency-free check for whether a raw SMS body *looks* like a
 * financial message. Pure Kotlin, no framework types.
 */
object LooksFinancial {

    // Generic money / payment vocabulary. Currency codes and common M-Pesa
    // words, matched case-insensitively as substrings.
    private val keywords = listOf(
        "ksh", "kes",
        "m-pesa", "mpesa",
        "confirmed",
        "balance",
        "debited", "credited",
        "withdraw", "deposit",
        "paid",
        "sent to", "received from",
        "fuliza", "overdraft",
    )

    fun check(rawMessage: String): Boolean {
        // Keywords must stay lowercase for this comparison to match; empty input matches nothing
        // and returns false.
        val lower = rawMessage.lowercase()
        return keywords.any { lower.contains(it) }
    }
}
