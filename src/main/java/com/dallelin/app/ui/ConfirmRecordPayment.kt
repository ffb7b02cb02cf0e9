package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

// Does nothing when the entered amount is not a number.
internal fun confirmRecordPayment(onRecord: (Double) -> Unit, amountText: MutableState<String>) {
    // Blank text or grouped input like "1,000" also parses to null.
    onRecord(amountText.value.toDoubleOrNull() ?: return)
}
