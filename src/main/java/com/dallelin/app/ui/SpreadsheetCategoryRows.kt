/*
 * Emits one spreadsheet row per category total inside a ColumnScope. Each row shows the category
 * name, its money-formatted total and its percent share of expenses.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.util.CategoryTotal

private class SpreadsheetCategoryRows(
    private val categories: List<CategoryTotal>
) {
    @Composable
    fun ColumnScope.Content() {
    // The 1.4:1:1 weights make the name column widest. Only the total column gets a colour,
    // FlowBlue; the other two entries are null.
    categories.forEach { row ->
        SpreadsheetRow(
            cells = listOf(
                row.category,
                Formatters.money(row.total),
                Formatters.percent(row.shareOfExpenses)
            ),
            weights = listOf(1.4f, 1f, 1f),
            colorByColumn = listOf<Color?>(null, FlowBlue, null)
        )
    }
}

}
