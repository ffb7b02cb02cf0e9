/*
 * Callback that sets showAddDialog to true; it never sets it back to false.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class ShowAddDialogOpener(
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showAddDialog.value = true }
}
