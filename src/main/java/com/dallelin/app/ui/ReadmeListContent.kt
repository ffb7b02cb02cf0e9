package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyListScope

object ReadmeListContent : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        with(lazyColumn) {
            // Items appear in call order, so readmeOverviewSection is shown first and
            // readmeAppLockSection last, each as one lazy item.
            item(content = readmeOverviewSection)
            item(content = readmeTagsSection)
            item(content = readmeManualEntrySection)
            item(content = readmeDescribingSection)
            item(content = readmeIgnoringSection)
            item(content = readmeTransfersSection)
            item(content = readmeThemesSection)
            item(content = readmeSummarySection)
            item(content = readmeLoansSection)
            item(content = readmeBackupsSection)
            item(content = readmeAppLockSection)
        }
    }
}
