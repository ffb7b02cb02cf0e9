/*
 * Callback that writes each edited name into the shared dialog state.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

class NewGoalDialogNameChange(
    private val name: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {

        name.value = it
    }
}
