/*
 * Turns a per-transaction content-type function into an index lookup; indices must lie within the
 * list.
 */
package com.dallelin.app.ui

import com.dallelin.app.data.TransactionEntity

internal fun ledgerItemContentType(contentType: (TransactionEntity) -> Any?, transactions: List<TransactionEntity>): (Int) -> Any? =
    { index: Int -> contentType(transactions[index]) }
