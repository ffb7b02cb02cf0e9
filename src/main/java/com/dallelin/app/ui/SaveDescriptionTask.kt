package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dallelin.app.data.AppDatabase
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.util.BudgetChecker
import com.dallelin.app.util.Logger

class SaveDescriptionTask(
    private val context: Context,
    private val t: TransactionEntity,
    private val isEdit: Boolean,
    private val onSaved: () -> Unit,
    private val description: MutableState<String>,
    private val category: MutableState<String>,
    private val includeInSummary: MutableState<Boolean>,
    private val receiptPhotoUri: MutableState<String>,
) {
    /**
     * Three separate DAO writes, so a throw midway leaves the earlier fields already saved.
     */
    suspend fun execute() {
        val dao = AppDatabase.getInstance(context).transactionDao()
        // The description is trimmed before storing, but the category is stored as given.
        dao.setDescriptionAndCategory(t.id, description.value.trim(), category.value)
        dao.setIncludeInSummary(t.id, includeInSummary.value)
        dao.setReceiptPhoto(t.id, receiptPhotoUri.value)
        // Runs only after all writes return, and gets the just-saved category.
        BudgetChecker.checkAfterSave(context, category.value)
        Logger.info(
            context, "DescribeActivity",
            if (isEdit) "Description edited for transaction id=${t.id} (category=${category.value}, includeInSummary=${includeInSummary.value})"
            else "Description saved for transaction id=${t.id} (category=${category.value}, includeInSummary=${includeInSummary.value})"
        )
        // Called last, so it runs only if every step above completed without throwing.
        onSaved()
    }
}
