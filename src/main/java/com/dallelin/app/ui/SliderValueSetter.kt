/*
 * Slider callback that stores each new value, unchanged, in the shared float state.
 */
package com.dallelin.app.ui

import androidx.compose.runtime.MutableState

internal class SliderValueSetter(private val sliderValue: MutableState<Float>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        sliderValue.value = value
    }
}
