package com.dallelin.app.util

/**
 * Summary of what a restore operation did.
 */
data class RestoreResult(
    /** Number of transactions inserted. */
    val transactionsImported: Int,
    /** Number of transactions skipped as duplicates. */
    val transactionsSkippedAsDuplicate: Int,
    val budgetsImported: Int,
    /** Messages describing problems during the restore. */
    val errors: List<String>
)
