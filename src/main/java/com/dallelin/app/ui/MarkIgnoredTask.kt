/*
 * Marks one transaction ignored in the database, then logs it under the describe screen's tag and
 * calls onIgnored. The callback runs only after the write returns without throwing.
 */
package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.util.Logger

class MarkIgnoredTask(
    private val context: Context,
    private val transaction: TransactionEntity,
    private val onIgnored: () -> Unit,
) {
    suspend fun execute() {
        AppDatabase.getInstance(context).transactionDao().markIgnored(transaction.id)
        Logger.info(context, "DescribeActivity", "Transaction id=${transaction.id} ignored (not a real/relevant entry)")
        onIgnored()
    }
}
