package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallelin.app.data.TransactionEntity

/** Row content for the ledger list; a plain function, so the LazyColumn builder can call it. */
internal fun ledgerTransactionItem(
    transactions: List<TransactionEntity>,
    onDescribe: (Long) -> Unit
): @Composable (LazyItemScope.(index: Int) -> Unit) {
    return {
        // The index comes from the lazy list and must be below transactions.size.
        val transaction = transactions[it]
        TransactionRow(
            transaction = transaction,
            onDescribe = { onDescribe(transaction.id) }
        )
    }
}
