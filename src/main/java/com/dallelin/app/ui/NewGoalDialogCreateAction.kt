package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

class NewGoalDialogCreateAction(
    private val onCreate: (String, Double) -> Unit,
    private val targetText: MutableState<String>,
    private val name: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val target = targetText.value.toDoubleOrNull()

        // Only create a goal with a non-blank name and a positive target
        if (name.value.isNotBlank() && target != null && target > 0) {
            onCreate(name.value.trim(), target)
        }
    }
}
