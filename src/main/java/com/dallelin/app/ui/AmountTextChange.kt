package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal fun onAmountTextChange(amountText: MutableState<String>, it: String) {
    // Stores raw text unfiltered; parsing happens only in confirmRecordPayment.
    amountText.value = it
}
