/*
 * Renders the summary screen's spending card, with two chip rows that write the caller-owned
 * `breakdownMode` and `chartStyle` states, so a click recomposes the card with the new choice.
 * `breakdownMode` only changes the first column header, and the rows shown are whatever
 * `categories` holds. Every entry goes through `Formatters` into
 * `SpreadsheetTable`/`SpreadsheetRow`, while the charts receive at most the first six entries.
 * Table cells and pie colours are looked up by position, so weight, colour and palette lists must
 * be at least as long as what they index.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.FlowBlueDark
import com.dallelin.app.ui.theme.FlowGreen
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.Line
import com.dallelin.app.ui.theme.ReminderRedAccent
import com.dallelin.app.ui.theme.SurfaceAlt
import com.dallelin.app.ui.theme.WarnAmber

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
            // Each chip's selected flag is computed from the shared state, so exactly one chip of
            // the pair shows as selected.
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
        // This branch also keeps the charts away from an empty list, where `CategoryBarChart`'s
        // `maxOf` would throw and the pie's sum would be zero.
        if (categories.isEmpty()) {
            EmptyHint("No expenses recorded yet.")
        } else {
            // These weights equal `SpreadsheetRow`'s default, so header and body columns line up
            // without the rows passing weights.
            SpreadsheetTable(
                headers = listOf(
                    if (breakdownMode.value == BreakdownMode.CATEGORY) "Category" else "Description",
                    "Total",
                    "% of spending"
                ),
                weights = listOf(1.4f, 1f, 1f),
            ) {
                categories.forEach {
                    SpreadsheetRow(
                        listOf(
                            it.category,
                            Formatters.money(it.total),
                            Formatters.percent(it.shareOfExpenses)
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
            // `take(6)` keeps pie indices within the six `sliceColors`, while the table above
            // still lists every entry; with nine entries the table has nine rows and the chart
            // six.
            when (chartStyle.value) {
                ChartStyle.BAR -> CategoryBarChart(categories.take(6))
                ChartStyle.PIE -> CategoryPieChart(categories.take(6))
            }
        }
    }
}

/** Money and percent formats of the app's screens. */
object Formatters {
    // "%,.2f" groups digits and keeps two decimals in the default locale, e.g. Ksh 1,234.50.
    fun money(amount: Double): String = "Ksh %,.2f".format(amount)

    // A fraction as a whole percent: 0.256 shows as 26%.
    fun percent(fraction: Double): String = "%.0f%%".format(fraction * 100)
}

// A bordered grid: a shaded header row, then the rows the caller adds.
@Composable
internal fun SpreadsheetTable(headers: List<String>, weights: List<Float>, rows: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxWidth().border(1.dp, Line, RoundedCornerShape(8.dp))) {
        Row(Modifier.fillMaxWidth().background(SurfaceAlt).padding(8.dp)) {
            // `weights[i]` is read for each header, so a weights list shorter than `headers`
            // throws an index error.
            headers.forEachIndexed { i, h -> Text(h, Modifier.weight(weights[i]), fontSize = 12.sp, fontWeight = FontWeight.SemiBold, color = Ink) }
        }
        // Rows are emitted into the same `Column` as the header, so they share its full width and
        // rounded outer border.
        rows()
    }
}

// Rows default to the three columns of the breakdown table; a null colour means Ink.
@Composable
internal fun SpreadsheetRow(
    cells: List<String>,
    weights: List<Float> = listOf(1.4f, 1f, 1f),
    colorByColumn: List<Color?> = cells.map { null },
) {
    // Each row draws its own thin border, which produces the grid lines between rows.
    Row(Modifier.fillMaxWidth().border(0.5.dp, Line).padding(8.dp)) {
        // The default `colorByColumn` has one entry per cell, so the index stays in range; a
        // shorter explicit list throws.
        cells.forEachIndexed { i, c -> Text(c, Modifier.weight(weights[i]), fontSize = 12.sp, color = colorByColumn[i] ?: Ink) }
    }
}

/**
 * A getter, so each read builds a fresh six-colour list in a fixed order.
 */
private val sliceColors get() = listOf(FlowBlue, FlowGreen, WarnAmber, ReminderRedAccent, FlowBlueDark, InkSoft)

// One labelled bar per entry, scaled to the largest total.
@Composable
internal fun CategoryBarChart(categories: List<CategoryTotal>) {
    // Bars are scaled against this maximum; with totals 200 and 50, the bars fill the full width
    // and a quarter of it.
    val max = categories.maxOf { it.total }
    categories.forEach { c ->
        Text("${c.category}: ${Formatters.money(c.total)}", fontSize = 12.sp, color = Ink)
        Canvas(Modifier.fillMaxWidth().padding(top = 2.dp, bottom = 6.dp).height(10.dp)) {
            // The grey track fills the whole strip first, then the blue fill is drawn over it from
            // the left edge.
            drawRect(SurfaceAlt)
            drawRect(FlowBlue, size = Size(size.width * (c.total / max).toFloat(), size.height))
        }
    }
}

// Slices split the circle among the charted entries only; the legend gives each one's share of
// all expenses.
@Composable
internal fun CategoryPieChart(categories: List<CategoryTotal>) {
    val colors = sliceColors
    val sum = categories.sumOf { it.total }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Canvas(Modifier.size(130.dp)) {
            // -90 degrees starts the first slice at the top, and `drawArc` sweeps clockwise from
            // there.
            var start = -90f
            categories.forEachIndexed { i, c ->
                val sweep = (c.total / sum * 360).toFloat()
                drawArc(colors[i], start, sweep, useCenter = true)
                // Advancing `start` by each sweep makes every slice begin where the previous one
                // ended.
                start += sweep
            }
        }
        Spacer(Modifier.width(12.dp))
        Column {
            categories.forEachIndexed { i, c ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The swatch uses the same `colors[i]` as the slice, which pairs each legend
                    // line with its slice.
                    Box(Modifier.size(10.dp).background(colors[i]))
                    Text(" ${c.category} — ${Formatters.percent(c.shareOfExpenses)}", fontSize = 12.sp, color = Ink)
                }
            }
        }
    }
}
