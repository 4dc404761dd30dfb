/*
 * Shows a monthly salary report with a stage-performance tab and dialogs for filtering, the
 * payroll target and paid status. Period, page, filter and tab state use rememberSaveable so they
 * survive recreation, while dialog, selection and in-flight payment state are only remembered.
 * PayrollScreen renders the report and sends user actions back through callbacks that change this
 * state, and PayrollDialogs reads the same state to show whichever dialog is set. Marking paid
 * goes through repository.markSalariesPaid, guarded by payingId so these paths start one request
 * at a time, then refreshes the report.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.FilterOption
import com.velsara.app.feature.reports.data.MarkSalaryPaidRequest
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.StagesPerformanceReportDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Salary report screen with period filters and paid marking. */
@Composable
fun SalariesReportScreen(
    onBack: () -> Unit,
    repository: ReportsRepository = remember { ReportsRepository() },
    modifier: Modifier = Modifier
) {
    // Remembered without keys, so the default period and the year range stay fixed while this
    // composable stays in composition.
    val now = remember { Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()) }
    var year by rememberSaveable { mutableStateOf(now.year) }
    // monthNumber is 1-based (1..12), matching the ids built for months.
    var month by rememberSaveable { mutableStateOf(now.monthNumber) }
    // Null means no page is chosen; it is reset to null when the period changes or filters are
    // cleared.
    var pageIndex by rememberSaveable { mutableStateOf<Int?>(null) }
    var filterText by rememberSaveable { mutableStateOf("") }
    var searchText by rememberSaveable { mutableStateOf("") }
    var dialog: SalaryDialog? by remember { mutableStateOf(null) }
    var selectedId: Int? by remember { mutableStateOf(null) }
    var markPaid by remember { mutableStateOf(false) }
    var target by remember { mutableStateOf(PayrollTarget()) }
    var payingId by remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    // The loader reads year, month, pageIndex and filterText, sending a blank filter such as "  "
    // as null.
    val report = rememberReportState(SalaryReportDto()) { repository.salaries(year, month, pageIndex, filterText.takeIf { it.isNotBlank() }) }
    // Seven years centred on the current one: year Y yields Y-3 through Y+3.
    val years by remember { mutableStateOf<List<FilterOption>>((now.year - 3..now.year + 3).map(::optionFromYear)) }
    val months by remember { mutableStateOf<List<FilterOption>>((1..12).map(::optionFromMonth)) }
    var performance by remember { mutableStateOf(StagesPerformanceReportDto()) }
    var isLoadingStages by remember { mutableStateOf(true) }
    var tabIndex by rememberSaveable { mutableStateOf(0) }

    // Keyed on Unit, so it runs once per composition; isLoadingStages becomes false whether or not
    // the call succeeds.
    LaunchedEffect(Unit) {
        if (isLoadingStages) {
            repository.performance(now.year, now.monthNumber).onSuccess { performance = it }
            isLoadingStages = false
        }
    }
    // Called with no arguments, it opens the status dialog with no row selected and paid set to
    // false.
    fun openStatus(id: Int? = null, paid: Boolean = false) {
        selectedId = id; markPaid = paid; dialog = SalaryDialog.STATUS
    }
    fun togglePaid(id: Int, paid: Boolean) {
        // Ignores taps while any payment request is in flight.
        if (payingId != null) return
        // Set before launching so a second tap during the request hits the guard above.
        payingId = id
        scope.launch {
            repository.markSalariesPaid(MarkSalaryPaidRequest(year, month, listOf(id), paid))
                .onSuccess {
                    DzMessenger.show(if (paid) "Tölendi diýlip bellendi!" else "Töleg belligi aýryldy!")
                    // The report is refreshed only after success.
                    report.refresh()
                }
                .onFailure(DzMessenger::error)
            // Cleared after either outcome, which re-enables toggling.
            payingId = null
        }
    }
    // periodLabel looks up the month name by id and falls back to empty; onClearFilters restores
    // the current period and clears the texts and page.
    PayrollScreen(
        report = report,
        year = year,
        month = month,
        months = months,
        filterText = filterText,
        filters = emptyList(),
        filterSelected = { false },
        pageIndex = pageIndex,
        onPageChanged = { pageIndex = it },
        onSearch = { filterText = it },
        target = target,
        onTarget = { dialog = SalaryDialog.TARGET },
        bonus = {},
        onOpenFilter = { dialog = SalaryDialog.FILTER },
        paging = null,
        onClearFilters = { year = now.year; month = now.monthNumber; filterText = ""; searchText = ""; pageIndex = null },
        periodLabel = months.firstOrNull { it.id == month }?.name.orEmpty(),
        isLoadingStages = isLoadingStages,
        tabIndex = tabIndex,
        onTabSelected = { tabIndex = it },
        payingId = payingId,
        onToggle = ::togglePaid,
        onStatus = ::openStatus,
        performance = performance,
        modifier = modifier
    )
    // onFilter applies the chosen year and month and resets pageIndex so the new period starts
    // from its first page.
    PayrollDialogs(
        dialog = dialog,
        target = target,
        filterText = filterText,
        selectedId = selectedId,
        markPaid = markPaid,
        years = years,
        months = months,
        yearValue = year,
        monthValue = month,
        filters = emptyList(),
        onDismiss = { dialog = null },
        onTarget = { target = it },
        onFilter = {
            year = it.year
            month = it.month
            pageIndex = null
        },
        onFilterText = { filterText = it },
        onStatus = { id, paid ->
            if (payingId == null) {
                // Follows the same single-request guard and order as togglePaid.
                payingId = id
                scope.launch {
                    repository.markSalariesPaid(MarkSalaryPaidRequest(year, month, listOf(id), paid))
                        .onSuccess {
                            DzMessenger.show(
                                if (paid) "Tölendi diýlip bellendi!" else "Töleg belligi aýryldy!"
                            )
                            report.refresh()
                        }
                        .onFailure(DzMessenger::error)
                    payingId = null
                }
            }
        }
    )
}
