package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.util.BudgetChecker
import com.dallelin.app.util.Logger

/** The describe screen's save: one write, then the budget check and the log, on every save. */
class SaveDescriptionTask(
    private val context: Context,
    private val transaction: TransactionEntity,
    private val isEdit: Boolean,
    private val onSaved: () -> Unit,
    private val description: String,
    private val category: String,
    private val includeInSummary: Boolean,
    private val receiptPhotoUri: String?,
) {
    suspend fun execute() {
        // One statement writes every field, clears pending and marks the row described, which also
        // ends the pending reminder for it. The description is trimmed, the category stored as given.
        AppDatabase.getInstance(context).transactionDao()
            .updateDescription(transaction.id, description.trim(), category, includeInSummary, receiptPhotoUri)
        // Runs only after the write returns, and gets the just-saved category.
        BudgetChecker.checkAfterSave(context, category)
        Logger.info(
            context, "DescribeActivity",
            "Description ${if (isEdit) "edited" else "saved"} for transaction id=${transaction.id} (category=$category, includeInSummary=$includeInSummary)"
        )
        // Called last, so it runs only if every step above completed without throwing.
        onSaved()
    }
}
