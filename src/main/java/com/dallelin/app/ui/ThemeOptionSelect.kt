/*
 * Click handler for one theme option: it reports the option through onSelect, then hides the
 * picker by clearing showPicker.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState
import com.dallelin.app.ui.theme.AppThemeOption

internal class ThemeOptionSelect(
    private val onSelect: (AppThemeOption) -> Unit,
    private val option: AppThemeOption,
    private val showPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onSelect(option)
        showPicker.value = false
    }
}
