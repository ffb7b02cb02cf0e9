/*
 * Carries one parsed transaction's values; the transfer flag defaults to false and
 * original-currency fields stay null unless given.
 */
package com.dallelin.app.parser

/**
 * Being a data class, two instances with identical field values compare equal and share a hash
 * code.
 */
data class ParsedTransaction(
    val direction: String,
    val category: String,
    val amount: Double,
    val counterparty: String,
    val counterpartyPhone: String?,
    val balanceAfter: Double?,
    val isTransfer: Boolean = false,
    val originalCurrency: String? = null,
    val originalAmount: Double? = null    // Amount in original currency
)
