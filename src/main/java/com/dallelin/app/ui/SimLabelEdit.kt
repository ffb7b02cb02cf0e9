package com.dallelin.app.ui

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** onNameChange callback that persists an edited SIM label. */
internal class SimLabelEdit(val scope: CoroutineScope, val context: Context, val slot: Int) : (String) -> Unit {
    override fun invoke(newValue: String) {
        // Each call launches its own save coroutine; nothing cancels an earlier one.
        scope.launch { SimLabelSave(context, slot, newValue).save() }
    }
}
