/*
 * Sets the shared showReadme state to true; this class never clears it again.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class ShowReadmeEnabler(private val showReadme: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showReadme.value = true
    }
}
