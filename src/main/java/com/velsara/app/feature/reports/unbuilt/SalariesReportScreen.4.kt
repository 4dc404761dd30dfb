package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import kotlinx.datetime.LocalDate

// Year and month selectors side by side, with the branch filter below them.
@Composable
private fun ColumnScope.SalariesFilters(
    repository: ReportsRepository,
    selectedDate: LocalDate,
    selectedYear: Int,
    selectedMonth: Int,
    selectedBranchId: Int?,
    onYearSelected: (Int) -> Unit,
    onMonthSelected: (Int) -> Unit,
    onBranchSelected: (Int?) -> Unit,
) {
    // Equal weights split the row evenly between the two selects.
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Year options come from selectedDate rather than selectedYear: a base year Y gives Y-3
        // through Y+1, five choices.
        DzSelect(
            label = "Ýyl",
            options = (selectedDate.year - 3..selectedDate.year + 1).toList(),
            selected = selectedYear,
            onSelect = onYearSelected,
            optionText = { it.toString() },
            modifier = Modifier.weight(1f),
        )
        // Months stay Int values 1..12; only their labels are zero-padded, so 3 shows as "03".
        DzSelect(
            label = "Aý",
            options = (1..12).toList(),
            selected = selectedMonth,
            onSelect = onMonthSelected,
            optionText = { it.toString().padStart(2, '0') },
            modifier = Modifier.weight(1f),
        )
    }
    BranchFilterSelect(repository = repository, selectedBranchId = selectedBranchId, onSelect = onBranchSelected, modifier = Modifier.padding(top = 8.dp))
}

@Composable
private fun LazyItemScope.SalariesTabChips(dto: SalaryReportDto, selectedTab: String, onTabSelected: (String) -> Unit) {
    // Tab keys are plain strings; any key other than "teachers" or "staff" gets the bonus label,
    // and the first two labels show the sizes of the dto lists.
    DzFilterChips(
        options = listOf("teachers", "staff", "bonus"),
        selected = selectedTab,
        onSelect = onTabSelected,
        optionText = {
            when (it) {
                "teachers" -> "Mugallymlar (${dto.teachers.size})"
                "staff" -> "Fiks aýlykly işgärler (${dto.fixedStaff.size})"
                else -> "Tapgyrlar boýunça bonus"
            }
        },
    )
}
