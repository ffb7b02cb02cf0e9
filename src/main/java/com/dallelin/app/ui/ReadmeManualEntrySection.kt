/*
 * Lazy-list item composable that passes ReadmeSection one fixed title and body explaining why
 * transactions can be entered by hand.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Takes no parameters and reads no state, so every call supplies identical arguments.
 */
val readmeManualEntrySection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Why manual entry exists",
        "No parser catches every possible message format — banks and services keep changing their wording. Rather than silently losing a transaction the app couldn't parse, you can always add it by hand so your records stay complete. If you notice the same kind of message repeatedly needing manual entry, that's worth flagging so the automatic parsing can be extended to cover it.")
}
