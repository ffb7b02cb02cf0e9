/*
 * Callback that writes each new total field text into the shared state.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class TotalTextChange(
    private val totalText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { totalText.value = text }
}
