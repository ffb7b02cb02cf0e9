/*
 * Implements DisposableEffectResult with a dispose that does nothing when the effect ends.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.DisposableEffectResult

class OnDisposeResult : DisposableEffectResult {
    override fun dispose() {
    }
}
