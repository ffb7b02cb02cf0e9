/*
 * Callback that writes each new lender field text into the shared state.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class LenderTextChange(
    private val lender: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { lender.value = text }
}
