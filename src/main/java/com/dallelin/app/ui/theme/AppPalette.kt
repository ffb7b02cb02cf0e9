package com.dallelin.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Groups the app's named colors into one value, with an isDark flag that defaults to false. As a
 * data class it has value equality and copy, so a variant palette can be derived by changing only
 * some colors.
 */
data class AppPalette(
    val flowBlue: Color,
    val flowBlueDark: Color,
    val flowBlueContainer: Color,
    val flowGreen: Color,
    val flowGreenContainer: Color,
    val background: Color,
    val surface: Color,
    val surfaceAlt: Color,
    val ink: Color,
    val inkSoft: Color,
    val line: Color,
    val reminderRedBg: Color,
    val reminderRedAccent: Color,
    val reminderRedText: Color,
    val warnAmber: Color,
    val isDark: Boolean = false
)
