/*
 * Callback that stores each edited target text, unparsed, in the shared dialog state.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

class NewGoalDialogTargetChange(
    private val targetText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {

        targetText.value = it
    }
}
