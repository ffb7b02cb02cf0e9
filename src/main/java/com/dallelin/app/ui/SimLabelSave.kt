package com.dallelin.app.ui

import android.content.Context
import com.dallelin.app.util.SettingsManager

/** Persists an edited SIM label, falling back to "SIM N" when the new value is blank. */
internal class SimLabelSave(val context: Context, val slot: Int, val newValue: String) {
    suspend fun save() {
        // Slot is zero-based, so slot 0 falls back to "SIM 1"; whitespace-only input counts as
        // blank.
        val name = newValue.ifBlank { "SIM ${slot + 1}" }
        SettingsManager.setSimLabel(context, slot, name)
    }
}
