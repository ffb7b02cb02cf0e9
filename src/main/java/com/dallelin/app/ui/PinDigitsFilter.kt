package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

// Accepts input of at most 8 characters and keeps only its digits.
class PinDigitsFilter(private val pin: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        // Length is counted before filtering, so nine characters that include a letter are
        // rejected.
        if (value.length <= 8) {
            pin.value = value.filter { it.isDigit() }
        }
    }
}
