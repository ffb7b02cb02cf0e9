/*
 * Lazy-list item composable passing ReadmeSection a fixed title and body about cash withdrawals
 * being tagged as transfers rather than spending.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

val readmeTransfersSection: @Composable LazyItemScope.() -> Unit = {
    ReadmeSection("Transfers vs. real spending",
        "Withdrawing cash (from an agent, bank, or ATM) isn't really an expense on its own — it's just moving money from one form to another. These are tagged as transfers and shown in your ledger, but excluded from your revenue/expense totals, so the same money isn't counted twice: once when withdrawn, again when actually spent.")
}
