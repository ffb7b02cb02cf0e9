/*
 * Keeps the raw typed amount unparsed; confirmRecordPayment does the number parsing.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal fun onAmountTextChange(amountText: MutableState<String>, text: String) {
    amountText.value = text
}
