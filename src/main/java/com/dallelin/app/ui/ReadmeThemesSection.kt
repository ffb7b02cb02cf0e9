package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallelin.app.ui.theme.AppThemeOption

/**
 * The count of colour schemes is read from the theme list, so it stays in step with it.
 */
val readmeThemesSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Themes and text size",
        "Settings → Theme lets you pick from ${AppThemeOption.entries.size} colour schemes. Settings → Text size adjusts how large all text in the app appears, useful if the default feels too small or too large.")
}
