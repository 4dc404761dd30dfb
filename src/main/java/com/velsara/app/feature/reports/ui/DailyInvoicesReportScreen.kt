/*
 * Renders the daily invoices report: a filter card holds date, toDate, mode and search in Compose
 * state, and those four values plus a loader lambda go to rememberReport, whose state supplies
 * data, loading, error and refresh to ReportScaffold. Reception sessions are pinned to today. They
 * see a fixed date chip instead of the period chips and pickers, and they never get the catering
 * link. When data arrives, the summary fills a KPI grid and each invoice row becomes a card
 * showing its paid amount and remaining debt. The toolbar offers Excel export, which reads the
 * filters when it runs, and links to related reports.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.LocalCafe
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzEmptyCard
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.DailyInvoiceItemDto
import com.velsara.app.feature.reports.data.ReportsRepository
import kotlinx.coroutines.delay

/**
 * Needs a ReportsRepository for loading and export, and a SessionRepository for the role checks;
 * onBack and onNavigate are only forwarded to the scaffold and toolbar actions.
 */
@Composable
fun DailyInvoicesReportScreen(
    repository: ReportsRepository,
    sessionRepo: SessionRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Read on every recomposition and used in five places: the loader's date choice, the subtitle,
    // the filter card layout, the export action list and the catering link.
    val isReception = sessionRepo.isReception()
    // Defaults to today in ISO form, and toDate starts empty, so the first load asks for today
    // only.
    var date by remember { mutableStateOf(DzDates.todayIso()) }
    var toDate by remember { mutableStateOf("") }
    // Holds one of the two option strings offered by the mode chips further down, and it is passed
    // unchanged to the repository.
    var mode by remember { mutableStateOf("payment_date") }
    var search by remember { mutableStateOf("") }

    // The four filter values are handed to rememberReport with the loader, and the loader reads
    // them when it runs, so any edit to a picker, chip or search box feeds the next request.
    val state = rememberReport(date, toDate, mode, search) {
        // Debounce while the user is typing a search query
        if (search.isNotEmpty()) delay(400)
        // For reception, the date held in state is ignored and every request starts from today's
        // ISO date.
        val effectiveDate = if (isReception) DzDates.todayIso() else date
        // A blank toDate is sent as effectiveDate itself, which asks for that single day.
        val effectiveToDate = if (isReception) effectiveDate else toDate.ifBlank { effectiveDate }
        repository.getDailyInvoices(effectiveDate, effectiveToDate, mode, search)
    }
    val data = state.data

    // Remembered without keys, yet it still returns current values: the lambda captures the
    // delegated state variables and reads them only when invoked. Blank toDate and blank search
    // are sent as null instead of empty strings.
    val exportParams: () -> Map<String, String?> = remember {
        {
            mapOf(
                "date" to date,
                "toDate" to toDate.takeIf { it.isNotBlank() },
                "mode" to mode,
                "search" to search.takeIf { it.isNotBlank() },
            )
        }
    }

    ReportScaffold(
        title = L.dailyInvoicesReport,
        subtitle = if (isReception) "Diňe şu gün" else null,
        onBack = onBack,
        isLoading = state.isLoading,
        errorMessage = state.error,
        onRefresh = { state.refresh() },
        actions = buildList {
            // Receives the supplier rather than a map, so the export reflects the filters at click
            // time.
            add(excelAction(scope, repository, "invoices", exportParams))
            add(DzAction(
                L.unpaidStudentsReport, 
                Icons.AutoMirrored.Filled.List
            ) { onNavigate(AppRoute.UnpaidStudentsReport) })
            // Both conditions must hold, so an admin session flagged as reception still has no
            // catering link.
            if (!isReception && sessionRepo.isAdmin()) {
                add(DzAction(
                    L.cateringReport, 
                    Icons.Default.LocalCafe
                ) { onNavigate(AppRoute.CateringReport) })
            }
        },
    ) {
        item(key = "filters") {
            DzCard {
                if (!isReception) {
                    // With selected set to null, none of these quick periods is shown as
                    // highlighted. Tapping one only rewrites date and toDate, and the loader then
                    // picks up the new values.
                    DzFilterChips(
                        options = listOf("today", "yesterday", "month"),
                        selected = null,
                        onSelect = { value ->
                            when (value) {
                                "today" -> {
                                    date = DzDates.todayIso()
                                    // Clearing toDate makes the loader send date as both bounds,
                                    // which gives a single-day request.
                                    toDate = ""
                                }
                                "yesterday" -> {
                                    date = DzDates.yesterday().toString()
                                    toDate = ""
                                }
                                else -> {
                                    // "month" falls into this else branch, giving a range from the
                                    // first of the current month to today; on the 1st, both bounds
                                    // are the same day.
                                    date = DzDates.firstOfMonth().toString()
                                    toDate = DzDates.todayIso()
                                }
                            }
                        },
                        label = { period ->
                            when (period) {
                                "today" -> "Şu gün"
                                "yesterday" -> "Düýn"
                                else -> "Şu aý"
                            }
                        },
                    )
                    Row(
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier.padding(top = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        DzDatePicker(
                            label = "Sene",
                            value = date,
                            onValueChange = { 
                                date = it
                            },
                            modifier = Modifier.weight(1f),
                            isRequired = true
                        )
                        // Clearable, so the user can go back to single-day mode; an emptied toDate
                        // is replaced by date in the loader.
                        DzDatePicker(
                            label = "Çenli",
                            value = toDate,
                            onValueChange = { 
                                toDate = it
                            },
                            modifier = Modifier.weight(1f),
                            isRequired = true,
                            clearable = true
                        )
                    }
                } else {
                    // Reception users see today's date in day-month-year form in place of the
                    // period chips and pickers.
                    DzChip(
                        text = "Şu gün: ${DzDates.todayDmy()}",
                        color = DzTeal
                    )
                }
                // Shown to every role, so reception can still switch between payment-date and
                // invoice-date filtering.
                DzFilterChips(
                    options = listOf("payment_date", "invoice_date"),
                    selected = mode,
                    onSelect = { mode = it },
                    label = {
                        if (it == "payment_date") "Töleg senesi boýunça" else "Faktura senesi boýunça"
                    },
                    modifier = Modifier.padding(top = 8.dp),
                )
                // Each keystroke updates search. The loader then waits 400 ms before requesting,
                // but only while the query is non-empty.
                DzSearchField(
                    value = search,
                    onValueChange = { search = it },
                    placeholder = "Müşderi, faktura №...",
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
        }
        // Nothing below the filters is shown until a DTO has loaded.
        data?.let { dto ->
            val summary = dto.summary
            item(key = "kpi") {
                // The eight tiles take their values straight from the summary; only the invoice
                // count is shown without formatting and without the TMT suffix.
                DzKpiGrid(
                    items = listOf(
                        Triple("Fakturalar", summary.invoiceCount.toString(), DzNavy),
                        Triple("Jemi ýazylan möçber", "${DzNum.fmt(summary.totalInvoiceAmount)} TMT", DzNavy),
                        Triple("Jemi arzanladyş", "${DzNum.fmt(summary.totalDiscountAmount)} TMT", Color(0xFFD97706)),
                        Triple("Jemi tölenen", "${DzNum.fmt(summary.totalPaidAmount)} TMT", DzTeal),
                        Triple("Nagt", "${DzNum.fmt(summary.totalCashAmount)} TMT", Color(0xFF16A34A)),
                        Triple("Bank karty", "${DzNum.fmt(summary.totalBankCardAmount)} TMT", Color(0xFF2563EB)),
                        Triple("Depozit tölegleri", "${DzNum.fmt(summary.totalDepositAmount)} TMT", Color(0xFFB45309)),
                        Triple("Galan bergi", "${DzNum.fmt(summary.totalRemainingAmount)} TMT", DzRed),
                    ),
                )
            }
            // Placed after the KPI item, so a period with no invoices still shows the summary grid
            // above the empty card.
            if (dto.items.isEmpty()) item(key = "empty") { DzEmptyCard("Bu döwürde faktura ýok") }
            // The key adds the index to the id, so repeated ids stay distinct: two rows with id 7
            // get "7-0" and "7-1".
            itemsIndexed(dto.items, key = { index, it -> "${it.id}-$index" }) { _, row: DailyInvoiceItemDto ->
                DzCard {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                "#${row.invoiceId ?: "—"}",
                                fontWeight = FontWeight.SemiBold
                            )

                            Text(
                                row.clientName ?: "—",
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.padding(top = 4.dp)
                            )

                            Text(
                                row.title ?: "—",
                                fontSize = 11.sp,
                                color = Color.Black
                            )
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            // Shows paidAmount, falling back to totalAmount when paidAmount is
                            // null.
                            Text(
                                "${DzNum.fmt(row.paidAmount ?: row.totalAmount)} TMT",
                                fontWeight = FontWeight.Bold,
                                fontSize = 15.sp,
                                color = DzTeal
                            )
                            // A null remaining amount counts as zero. Zero or less shows "Doly" in
                            // teal, while 12.5 shows "Galan: " with the formatted 12.5 on an amber
                            // chip.
                            val remaining = row.remainingAmount ?: 0.0
                            DzChip(
                                text = if (remaining > 0) "Galan: ${DzNum.fmt(remaining)}" else "Doly",
                                color = if (remaining > 0) Color(
                                    0xFFF59E0B
                                ) else DzTeal
                            )
                        }
                    }
                }
            }
        }
    }
}
