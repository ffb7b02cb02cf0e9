package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class AddLoanDialogSaveAction(
    private val onSave: (String, Double, Double) -> Unit,
    private val totalText: MutableState<String>,
    private val interestText: MutableState<String>,
    private val lender: MutableState<String>
) : () -> Unit {
    // Saves only with a parseable total and a non-blank lender; interest defaults to 0.
    override fun invoke() {
        // A non-numeric or blank total aborts silently, before the lender is even checked.
        val total = totalText.value.toDoubleOrNull() ?: return
        val interest = interestText.value.toDoubleOrNull() ?: 0.0
        if (lender.value.isBlank()) return
        // Only the saved value is trimmed; the lender field keeps any surrounding spaces.
        onSave(lender.value.trim(), total, interest)
    }
}
