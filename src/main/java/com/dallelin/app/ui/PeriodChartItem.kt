/*
 * Draws the summary screen's revenue-versus-expenses card. The card holds either a bar chart of
 * period summaries or a hint when there are none. SectionCard supplies the titled, rounded card,
 * and EmptyHint supplies the muted placeholder text. PeriodBarChart scales every bar against one
 * shared maximum and paints the bar pairs on a Canvas. It then lays a row of period labels
 * underneath and a colour key below that.
 */
package com.dallelin.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.ui.theme.FlowGreen
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.InkSoft
import com.dallelin.app.ui.theme.ReminderRedAccent
import com.dallelin.app.ui.theme.Surface
import com.dallelin.app.util.PeriodSummary

internal class PeriodChartItem(
    private val periodRows: List<PeriodSummary>
) {
    @Composable
    fun LazyItemScope.Content() {
    SectionCard(title = "Revenue vs expenses (visual)") {
        if (periodRows.isEmpty()) {
            EmptyHint("Nothing to chart yet for this view.")
        } else {
            // At most the first eight rows are charted, in reverse order, so the list's first row
            // lands in the rightmost slot.
            PeriodBarChart(periodRows.take(8).reversed())
        }
    }
}

}

// One titled card of the summary screen.
@Composable
internal fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The first padding spaces cards apart outside the clipped background; the last one insets the
    // content inside it.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(12.dp)).background(Surface).padding(14.dp)) {
        Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = Ink)
        Spacer(Modifier.height(10.dp))
        content()
    }
}

@Composable
internal fun EmptyHint(text: String) {
    Text(text, fontSize = 12.sp, color = InkSoft)
}

// Per period a revenue bar (green) beside an expenses bar (red), all scaled to the largest amount.
@Composable
internal fun PeriodBarChart(rows: List<PeriodSummary>) {
    // One scale for both series keeps the bars comparable. The 1.0 floor avoids dividing by zero
    // when every amount is zero, and maxOf needs a non-empty list.
    val max = rows.maxOf { maxOf(it.revenue, it.expenses) }.coerceAtLeast(1.0)
    Canvas(Modifier.fillMaxWidth().height(140.dp)) {
        val slot = size.width / rows.size
        val bar = slot / 3
        rows.forEachIndexed { i, row ->
            listOf(row.revenue to FlowGreen, row.expenses to ReminderRedAccent).forEachIndexed { j, (amount, color) ->
                val h = (amount / max).toFloat() * size.height
                // Revenue starts half a bar into its slot and expenses one and a half bars in. For
                // example, with a slot of 100 and a bar of 33.3, row 1's bars sit at x 116.7 and
                // 150. Since y grows downward, each bar rises from the bottom edge.
                drawRect(color, Offset(i * slot + bar * (j + 0.5f), size.height - h), Size(bar, h))
            }
        }
    }
    Row(Modifier.fillMaxWidth()) {
        // Equal weights make each label as wide as a chart slot, so it sits under its bar pair.
        rows.forEach { Text(it.label, Modifier.weight(1f), fontSize = 10.sp, color = InkSoft, textAlign = TextAlign.Center) }
    }
    Text("Green: revenue · Red: expenses", fontSize = 11.sp, color = InkSoft)
}
