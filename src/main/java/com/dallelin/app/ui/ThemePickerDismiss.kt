/*
 * Dismiss handler that hides the theme picker by setting showPicker to false.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class ThemePickerDismiss(
    private val showPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showPicker.value = false
    }
}
