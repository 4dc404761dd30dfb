package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzKpiGrid
import com.velsara.app.core.ui.components.DzMultiSelect
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.FilterOption
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.StagesPerformanceReportDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.LocalDate

// Adds the lazy list items of the salaries report: filters, totals, actions and the rows of the selected tab.
private fun androidx.compose.foundation.lazy.LazyListScope.salariesReportItems(
    dto: SalaryReportDto?,
    repository: ReportsRepository,
    date: LocalDate,
    scope: CoroutineScope,
    reportState: ReportState<SalaryReportDto>,
    tabState: MutableState<String>,
    searchState: MutableState<String>,
    dialogState: MutableState<SalaryDialog>,
    salaryState: MutableState<SalaryDialog?>,
    selectedRow: MutableState<SalaryDialog?>,
    payoutState: MutableState<SalaryDialog?>,
    confirmState: MutableState<SalaryDialog?>,
    paidState: MutableState<SalaryDialog?>,
    adjustState: MutableState<SalaryDialog?>,
    payoutTarget: MutableState<SalaryDialog?>,
    bonusOptionsState: MutableState<List<FilterOption>>,
    selectedBonusState: MutableState<List<FilterOption>>,
    bonusReportState: MutableState<StagesPerformanceReportDto?>
) {
    item(key = "filters") {
        DzCard {
            SalariesCardContent(repository, date, salaryState, selectedRow, payoutState)
        }
    }

    // Everything below needs report data, so while it is null only the filters card shows and a
    // month can still be chosen.
    if (dto == null) return

    item(key = "kpi") {
        val accent = Color(0xFF2563EB)
        // Each payment-method figure adds the teacher and staff totals. For example, 1200 TMT by
        // teachers' card plus 800 TMT by staff card shows "Bank karta" as the formatted 2000 TMT.
        DzKpiGrid(items = listOf(
            Triple("Mugallymlar aýlygy", "${DzNum.fmt(dto.totalTeachersPayroll)} TMT", DzTeal),
            Triple("Işgärler aýlygy", "${DzNum.fmt(dto.totalStaffPayroll)} TMT", DzNavy),
            Triple("Bank karta", "${DzNum.fmt(dto.totalTeachersBankCard + dto.totalStaffBankCard)} TMT", accent),
            Triple("Nagt", "${DzNum.fmt(dto.totalTeachersCash + dto.totalStaffCash)} TMT", Color(0xFF16A34A))
        ))
    }

    item(key = "actions") {
        Row(horizontalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(8.dp)) {
            DzButton(
                text = "Zamena",
                leadingIcon = Icons.Default.SwapHoriz,
                outlined = true,
                modifier = Modifier.weight(1f),
                onClick = { setSalaryDialog(dialogState, SalaryDialog.ZAMENA) }
            )
            DzButton(
                text = "Awans",
                leadingIcon = Icons.Default.Payments,
                outlined = true,
                modifier = Modifier.weight(1f),
                onClick = { setSalaryDialog(dialogState, SalaryDialog.AWANS) }
            )
        }
    }

    item(key = "days") {
        // A null month label leaves that part empty, but the day counts still show.
        Text(
            text = "${dto.monthLabel ?: ""} · ${dto.totalCalendarDays} gün · ${dto.excludedHolidaysCount} dynç güni",
            color = DzMuted,
            fontSize = 12.sp
        )
    }

    item(key = "tabs") {
        SalaryTabs(dto, tabState)
    }

    // Any tab value other than "teachers" or "bonus" falls through to the staff tab.
    if (selectedTab(tabState) == "teachers") {
        item(key = "search") {
            DzSearchField(
                value = searchQuery(searchState),
                onValueChange = { setSearchQuery(searchState, it) },
                placeholder = "Mugallym ýa-da şahamça..."
            )
        }
        // A blank query keeps every row. Otherwise the match is a case-insensitive substring of
        // the teacher or branch name, and a null branch counts as empty.
        val teacherRows = dto.teachers.filter {
            searchQuery(searchState).isBlank() ||
                it.teacherName.contains(searchQuery(searchState), ignoreCase = true) ||
                it.branchName.orEmpty().contains(searchQuery(searchState), ignoreCase = true)
        }
        // Keys must be unique across the whole list, so teacher, bonus and staff rows get the
        // prefixes t, b and s. A teacherId repeated within one list would still clash and make the
        // lazy list throw.
        items(teacherRows.size, key = { "t${teacherRows[it].teacherId}" }) { index ->
            TeacherSalaryItem(
                row = teacherRows[index],
                scope = scope,
                repository = repository,
                reportState = reportState,
                payoutTarget = payoutTarget,
                dialogState = confirmState,
                paidState = paidState,
                errorState = dialogState,
                adjustState = adjustState,
                month = salaryState,
                date = selectedRow
            )
        }
    } else if (selectedTab(tabState) == "bonus") {
        item(key = "bonusFilters") {
            DzCard {
                Text(
                    "Saýlanan tapgyrlarda mugallymlaryň toparlaryndan gelen jemi tölegler, zähmet haky we arassa peýdadan bonus hasaplaşygy.",
                    color = DzMuted,
                    fontSize = 11.sp
                )
                DzMultiSelect(
                    label = "Tapgyrlar",
                    options = bonusOptions(bonusOptionsState),
                    selected = selectedBonusFilters(selectedBonusState),
                    onChange = { setSelectedBonusFilters(selectedBonusState, it) },
                    optionLabel = { "${it.name}${if (it.isCurrent) " (Işjeň)" else ""}" },
                    modifier = Modifier.padding(top = 6.dp)
                )
                // This field shares its query state with the teachers tab, so a search typed there
                // still filters the bonus rows here.
                DzSearchField(
                    value = searchQuery(searchState),
                    onValueChange = { setSearchQuery(searchState, it) },
                    placeholder = "Mugallym ýa-da şahamça...",
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
        // The bonus filters card always shows, but the totals and rows appear only once a bonus
        // report has loaded.
        bonusReport(bonusReportState)?.let { data ->
            item(key = "bonusKpi") {
                // Zero net profit counts as non-negative and is shown green. Only a value below
                // 0.0 turns it red.
                DzKpiGrid(items = listOf(
                    Triple("Toplanan okuw tölegi (girdeji)", "${DzNum.fmt(data.totalCollectedRevenue)} TMT", DzTeal),
                    Triple("Jemi zähmet haky (çykdajy)", "${DzNum.fmt(data.totalSalaries)} TMT", DzOrange),
                    Triple("Arassa girdeji", "${DzNum.fmt(data.totalNetProfit)} TMT", if (data.totalNetProfit >= 0.0) Color(0xFF16A34A) else DzRed),
                    Triple("Okuwçy / topar", "${data.totalStudents} / ${data.totalClasses}", Color(0xFF2563EB))
                ))
            }
            val bonusRows = data.teachers.filter {
                searchQuery(searchState).isBlank() ||
                    it.teacherName.contains(searchQuery(searchState), ignoreCase = true) ||
                    it.branchName.orEmpty().contains(searchQuery(searchState), ignoreCase = true)
            }
            items(bonusRows.size, key = { "b${bonusRows[it].teacherId}" }) { index ->
                BonusTeacherItem(row = bonusRows[index])
            }
        }
    } else {
        item(key = "staffFormula") { StaffFormulaCard() }
        // Staff rows are never filtered by the search query, and no search field is shown on this
        // tab.
        items(dto.fixedStaff.size, key = { "s${dto.fixedStaff[it].userId}" }) { index ->
            FixedStaffItem(
                row = dto.fixedStaff[index],
                scope = scope,
                repository = repository,
                reportState = reportState,
                paidState = confirmState,
                errorState = paidState,
                dialogState = dialogState,
                financeState = payoutTarget,
                adjustState = adjustState,
                month = salaryState,
                from = selectedRow
            )
        }
    }
}
