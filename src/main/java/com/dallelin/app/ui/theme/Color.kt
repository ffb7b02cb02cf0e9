/*
 * Holds the app's colour tokens as top-level Compose state seeded with light default values.
 * applyPalette copies fifteen values of an AppPalette into them, so code reading a token picks up
 * a new theme without being handed a palette.
 */
package com.dallelin.app.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

// Mutable, observable palette: mutableStateOf makes whoever reads these colours
// recompose when the theme changes.
var FlowBlue by mutableStateOf(Color(0xFF1565C0))
var FlowBlueDark by mutableStateOf(Color(0xFF0D47A1))
var FlowBlueContainer by mutableStateOf(Color(0xFFD7E7F7))

var FlowGreen by mutableStateOf(Color(0xFF2E7D32))
var FlowGreenContainer by mutableStateOf(Color(0xFFDCEEDD))

var Background by mutableStateOf(Color(0xFFF3F7FA))
var Surface by mutableStateOf(Color(0xFFFFFFFF))
var SurfaceAlt by mutableStateOf(Color(0xFFEFF3F6))
var Ink by mutableStateOf(Color(0xFF16232E))
var InkSoft by mutableStateOf(Color(0xFF5B6B78))
var Line by mutableStateOf(Color(0xFFD3DEE6))

/**
 * The three reminder reds fill the errorContainer, error and onErrorContainer roles in the
 * ColorScheme that DalleLinTheme builds.
 */
var ReminderRedBg by mutableStateOf(Color(0xFFFCE2E2))
var ReminderRedAccent by mutableStateOf(Color(0xFFD64545))
var ReminderRedText by mutableStateOf(Color(0xFFB23A3A))

/**
 * WarnAmber gets no slot in that ColorScheme.
 */
var WarnAmber by mutableStateOf(Color(0xFFB4872A))

/** Updates every token at once. Called by [com.dallelin.app.ui.theme.DalleLinTheme]. */
fun applyPalette(p: AppPalette) {
    // DalleLinTheme reads the tokens only after this returns, so the order of these writes does
    // not matter to it.
    FlowBlue = p.flowBlue
    FlowBlueDark = p.flowBlueDark
    FlowBlueContainer = p.flowBlueContainer
    FlowGreen = p.flowGreen
    FlowGreenContainer = p.flowGreenContainer
    Background = p.background
    Surface = p.surface
    SurfaceAlt = p.surfaceAlt
    Ink = p.ink
    InkSoft = p.inkSoft
    Line = p.line
    ReminderRedBg = p.reminderRedBg
    ReminderRedAccent = p.reminderRedAccent
    ReminderRedText = p.reminderRedText
    WarnAmber = p.warnAmber
}
