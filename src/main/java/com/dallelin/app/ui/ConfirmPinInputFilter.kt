package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

// Accepts input of at most 8 characters and keeps only its digits.
class ConfirmPinInputFilter(private val confirmPin: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Longer input is ignored and confirmPin keeps its previous value; "12a4" stores "124".
        if (value.length <= 8) {
            confirmPin.value = value.filter { it.isDigit() }
        }
    }
}
