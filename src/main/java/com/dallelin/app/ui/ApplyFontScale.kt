/*
 * Forwards sliderValue.value to SettingsManager.setFontScale, reading it when this suspend
 * function runs rather than when the caller captured the state.
 */
package com.dallelin.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dallelin.app.util.SettingsManager

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun applyFontScale(context: Context, sliderValue: MutableState<Float>) {
    SettingsManager.setFontScale(context, sliderValue.value)
}
