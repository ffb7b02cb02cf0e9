package com.dallelin.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dallelin.app.data.TransactionEntity
import com.dallelin.app.ui.theme.Background
import com.dallelin.app.ui.theme.FlowBlue
import com.dallelin.app.ui.theme.FlowGreen
import com.dallelin.app.ui.theme.Ink
import com.dallelin.app.ui.theme.ReminderRedBg
import com.dallelin.app.ui.theme.ReminderRedText
import com.dallelin.app.util.SettingsManager
import com.dallelin.app.util.SummaryCalculator
import com.dallelin.app.util.SummaryPeriod
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// Summary tab: totals per period, their chart, the spending breakdown and the insights, all over
// the entries inside the from/to date range.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SummaryScreen(txns: List<TransactionEntity>) {
    val context = LocalContext.current
    val nameFlow = remember { SettingsManager.nameInfoFlow(context) }
    val preferredName = nameFlow.collectAsState(initial = null).value?.preferredName.orEmpty()
    var period by remember { mutableStateOf(SummaryPeriod.MONTHLY) }
    // Range ends as days since the epoch; null leaves that end open.
    var fromDay by remember { mutableStateOf<Long?>(null) }
    var toDay by remember { mutableStateOf<Long?>(null) }
    var pickingFrom by remember { mutableStateOf<Boolean?>(null) }
    val breakdownMode = remember { mutableStateOf(BreakdownMode.CATEGORY) }
    val chartStyle = remember { mutableStateOf(ChartStyle.BAR) }

    // Both ends are included, compared on the entry's local date.
    val shown = txns.filter {
        val day = Instant.ofEpochMilli(it.smsTimestamp).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay()
        fromDay?.let { f -> day >= f } != false && toDay?.let { t -> day <= t } != false
    }
    val periodRows = SummaryCalculator.groupByPeriod(shown, period)
    val categories = if (breakdownMode.value == BreakdownMode.CATEGORY) SummaryCalculator.categoryBreakdown(shown)
        else SummaryCalculator.descriptionBreakdown(shown)
    val insights = SummaryCalculator.buildInsights(shown)
    val personal = SummaryCalculator.personalizedInsight(periodRows, listOf("day", "week", "month", "year")[period.ordinal], preferredName)
    val dayLabel = { d: Long -> LocalDate.ofEpochDay(d).format(DateTimeFormatter.ofPattern("d MMM yyyy")) }

    LazyColumn(Modifier.fillMaxSize().background(Background).padding(horizontal = 16.dp)) {
        item {
            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                SummaryPeriod.entries.forEach { p ->
                    FilterChip(selected = period == p, onClick = { period = p }, label = { Text(p.name.lowercase().replaceFirstChar { it.uppercase() }) })
                }
            }
            Row {
                TextButton(onClick = { pickingFrom = true }) { Text("From: " + (fromDay?.let(dayLabel) ?: "start")) }
                TextButton(onClick = { pickingFrom = false }) { Text("To: " + (toDay?.let(dayLabel) ?: "today")) }
                if (fromDay != null || toDay != null) TextButton(onClick = { fromDay = null; toDay = null }) { Text("Clear") }
            }
        }
        item {
            SectionCard("Revenue and expenses by period") {
                if (periodRows.isEmpty()) EmptyHint("No entries recorded yet.")
                else {
                    val weights = listOf(1.2f, 1f, 1f, 1f)
                    SpreadsheetTable(listOf("Period", "Revenue", "Expenses", "Net"), weights) {
                        periodRows.forEach {
                            SpreadsheetRow(
                                listOf(it.label, Formatters.money(it.revenue), Formatters.money(it.expenses), Formatters.money(it.net)),
                                weights,
                                listOf(null, FlowGreen, ReminderRedText, if (it.net < 0) ReminderRedText else FlowBlue),
                            )
                        }
                    }
                }
            }
        }
        item { with(PeriodChartItem(periodRows)) { Content() } }
        item { SpendingBreakdownItem(categories, breakdownMode, chartStyle) }
        item {
            SectionCard("Insights") {
                personal?.let { Text(it.text, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = FlowGreen) }
                if (insights.isEmpty()) EmptyHint("Insights appear once entries are recorded.")
                // Risks stand out in red with a warning sign.
                insights.forEach {
                    Text(
                        if (it.isRisk) "⚠ ${it.text}" else it.text,
                        Modifier.fillMaxWidth().padding(vertical = 3.dp).background(if (it.isRisk) ReminderRedBg else Background).padding(6.dp),
                        fontSize = 13.sp,
                        color = if (it.isRisk) ReminderRedText else Ink,
                    )
                }
            }
        }
    }

    pickingFrom?.let { isFrom ->
        val state = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { pickingFrom = null },
            confirmButton = {
                TextButton(onClick = {
                    // The picker gives UTC midnight of the picked date, so whole days name that date.
                    state.selectedDateMillis?.let { val d = it / 86_400_000; if (isFrom) fromDay = d else toDay = d }
                    pickingFrom = null
                }) { Text("OK") }
            },
        ) { DatePicker(state) }
    }
}
