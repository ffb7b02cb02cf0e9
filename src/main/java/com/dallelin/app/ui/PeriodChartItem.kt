package com.dallelin.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dallelin.app.util.PeriodSummary

private class PeriodChartItem(
    private val periodRows: List<PeriodSummary>
) {
    @Composable
    fun LazyItemScope.Content() {
    SectionCard(title = "Revenue vs expenses (visual)") {
        if (periodRows.isEmpty()) {
            EmptyHint("Nothing to chart yet for this view.")
        } else {
            // Charts at most the first eight rows, in reverse list order. Shorter lists are shown
            // whole.
            PeriodBarChart(periodRows.take(8).reversed())
        }
    }
}

}
