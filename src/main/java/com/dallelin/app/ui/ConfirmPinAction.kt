/*
 * A no-argument callback that passes the PIN state's value, read at call time, to onConfirm.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class ConfirmPinAction(
    private val onConfirm: (String) -> Unit,
    private val pin: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onConfirm(pin.value)
    }
}
