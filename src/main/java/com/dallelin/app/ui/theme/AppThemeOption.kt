/*
 * Lists the selectable themes, each with its display label; SYSTEM is declared first, so its
 * ordinal is zero.
 */
package com.dallelin.app.ui.theme

enum class AppThemeOption(val label: String) {
    SYSTEM("System (Dark at night)"), DEFAULT("Default (App colors)"), BLUE("Blue"), PINK("Pink"), ORANGE("Orange"), BLACK("Dark"), SKY_BLUE("Sky Blue"), LIGHT_BLUE("Light Blue"), LIGHT_RED("Light Red"), GREEN("Green"), PURPLE("Purple"), TEAL("Teal"), GOLD("Gold"), NAVY("Navy")
}
