package com.dallelin.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dallelin.app.util.CategoryTotal

// List item of the summary screen: breakdown mode chips, totals table and chart.
@Composable
internal fun LazyItemScope.SpendingBreakdownItem(
    categories: List<CategoryTotal>,
    breakdownMode: MutableState<BreakdownMode>,
    chartStyle: MutableState<ChartStyle>,
) {
    SectionCard("Spending breakdown") {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both states belong to the caller, so the choices outlive this list item.
            FilterChip(
                selected = breakdownMode.value == BreakdownMode.CATEGORY,
                onClick = { breakdownMode.value = BreakdownMode.CATEGORY },
                label = { Text("Categories") },
            )
            FilterChip(
                selected = breakdownMode.value == BreakdownMode.DESCRIPTION,
                onClick = { breakdownMode.value = BreakdownMode.DESCRIPTION },
                label = { Text("Descriptions") },
            )
        }
        Spacer(Modifier.height(10.dp))
        // With no entries the chart chips are hidden too, but the mode chips stay, so the other
        // mode can still be picked.
        if (categories.isEmpty()) {
            EmptyHint("No expenses recorded yet.")
        } else {
            // Only the first header follows the mode; rows always show it.category, so the caller
            // must pass totals grouped to match the selected mode.
            SpreadsheetTable(
                headers = listOf(
                    if (breakdownMode.value == BreakdownMode.CATEGORY) "Category" else "Description",
                    "Total",
                    "% of spending"
                ),
                weights = listOf(1.4f, 1f, 1f),
            ) {
                // Rows keep the order of categories as passed; nothing is sorted here.
                categories.forEach {
                    SpreadsheetRow(
                        listOf(
                            it.category,
                            Formatters.money(it.totalPaisa),
                            Formatters.percent(it.portionOfTotal)
                        )
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                FilterChip(
                    selected = chartStyle.value == ChartStyle.BAR,
                    onClick = { chartStyle.value = ChartStyle.BAR },
                    label = { Text("Bar chart") },
                )
                FilterChip(
                    selected = chartStyle.value == ChartStyle.PIE,
                    onClick = { chartStyle.value = ChartStyle.PIE },
                    label = { Text("Pie chart") },
                )
            }
            Spacer(Modifier.height(10.dp))
            when (chartStyle.value) {
                // Charts get only the first six entries while the table lists all of them, so the
                // order of categories decides what is charted.
                ChartStyle.BAR -> CategoryBarChart(categories.take(6))
                ChartStyle.PIE -> CategoryPieChart(categories.take(6))
                else -> Unit
            }
        }
    }
}
