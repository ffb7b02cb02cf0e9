/*
 * Lazy-list item composable giving ReadmeSection a fixed title and body about ignoring
 * transactions, with no branching or state.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

val readmeIgnoringSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Ignoring a transaction",
        "Sometimes a message gets picked up that isn't really worth tracking — a promotional SMS that slipped through, or a transaction you just don't want to log. From the description screen, choose \"Not a real transaction — ignore it.\" Ignored items are hidden from your ledger and totals, but never deleted — you can restore any of them from the \"ignored\" list on the Ledger tab.")
}
