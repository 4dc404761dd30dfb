/*
 * Shows how many students were fed in each class on a chosen date. The date lives in local state
 * and is handed to rememberReport with a loader that calls getCatering for it. ReportScaffold then
 * lists a date filter, two KPIs and one card per class, each drawn by CateringItemCardContent.
 * Until a report arrives only the filter is shown.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.reports.data.CateringItem
import com.velsara.app.feature.reports.data.ReportsRepository

/** Fed students per class on one date (today at first), counted from that day's attendance. */
@Composable
fun CateringReportScreen(
    repository: ReportsRepository,
    onBack: () -> Unit,
) {
    // Kept as the string that DzDatePicker reads and writes, starting from DzDates.todayIso();
    // toDmy converts it for the subtitle.
    var date by remember { mutableStateOf(DzDates.todayIso()) }
    val state = rememberReport(date) { repository.getCatering(date) }
    val r = state.data

    ReportScaffold(
        title = L.cateringReport, subtitle = DzDates.toDmy(date), onBack = onBack,
        isLoading = state.isLoading, errorMessage = state.error, onRefresh = state::refresh,
    ) {
        item("filters") {
            DzCard { DzDatePicker("Sene", date, { date = it }) }
        }
        if (r != null) {
            // The first KPI is the server's totalCount and the second is the number of class rows,
            // so items of 12 and 8 show 20 and 2.
            item("kpi") { DzKpiGrid(listOf(Triple("Naharlanan talyplar", "${r.totalCount}", DzTeal), Triple("Synplar", "${r.items.size}", DzNavy))) }
            if (r.items.isEmpty()) item(content = ComposableSingletonsCateringReportScreenKt.noDataText)
            // Each row is keyed by className, so class names must not repeat within one day's
            // items.
            items(
                r.items.size,
                key = CateringItemKey({ it.className }, r.items),
                contentType = CateringContentType(CateringDefaultContentType, r.items),
            ) { i -> CateringItemContent(r.items)(this, i) }
        }
    }
}

/**
 * weight(1f) gives the class name all the free width and pushes the count chip to the end of the
 * row.
 */
@Composable
internal fun CateringItemCardContent(item: CateringItem) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(item.className, color = DzNavy, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        DzChip("${item.count} talyp")
    }
}
