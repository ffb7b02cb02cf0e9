/*
 * Callback that writes each new interest field text into the shared state.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class InterestTextChange(
    private val interestText: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) { interestText.value = text }
}
