/*
 * Sets the shared showLogs state to true; this class never sets it back to false.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class ShowLogsEnabler(private val showLogs: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLogs.value = true
    }
}
