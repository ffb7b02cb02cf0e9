/*
 * Lazy-list item composable that hands ReadmeSection a fixed title and body explaining transaction
 * descriptions; its LazyItemScope receiver limits it to lazy list item content.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

val readmeDescribingSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Describing a transaction",
        "New transactions need a one-line description of what they were for. You'll get a reminder notification until you add one (or decide to ignore it — see below). Tap any transaction to add, edit, or update its description at any time.")
}
