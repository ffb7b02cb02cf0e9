/*
 * No-argument click handler that launches a coroutine on scope to store the font scale held in
 * sliderValue.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FontScaleClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val sliderValue: MutableState<Float>,
) : Function0<Unit> {

    override fun invoke() {
        scope.launch {
            // The state itself is passed, so the stored scale is whatever the slider holds when
            // the coroutine actually runs.
            applyFontScale(context, sliderValue)
        }
    }
}
