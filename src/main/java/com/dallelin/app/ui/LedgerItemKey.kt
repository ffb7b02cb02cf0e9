/*
 * Turns a per-transaction key function into an index lookup over the given list.
 */
package com.dallelin.app.ui

import com.dallelin.app.data.TransactionEntity

internal fun ledgerItemKey(key: (TransactionEntity) -> Any, transactions: List<TransactionEntity>): (Int) -> Any =
    { index: Int -> key(transactions[index]) }
