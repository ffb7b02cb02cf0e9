package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The count of 7 colour schemes is hard-coded and must change with the theme list.
 */
val `lambda-29`: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Themes and text size",
        "Settings → Theme lets you pick from 7 colour schemes. Settings → Text size adjusts how large all text in the app appears, useful if the default feels too small or too large.")
}
