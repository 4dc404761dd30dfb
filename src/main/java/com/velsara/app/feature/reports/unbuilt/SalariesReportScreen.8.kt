package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.PayrollPersonDto

/**
 * Form state for one person's payroll settings; the fixed salary is kept as the text shown in the
 * decimal input, while the rates are whole numbers.
 */
internal data class StatusSheetUi(
    val selectedUserId: Int,
    val statusKey: String,
    val minRate: Int,
    val maxRate: Int,
    val official: Boolean,
    val fixedText: String,
)

@Composable
internal fun ColumnScope.statusSheetContent(
    uiState: StatusSheetUi,
    isLoading: Boolean,
    statusNote: String?,
    showFixedNote: Boolean,
    people: List<PayrollPersonDto>,
    onSelectedUserIdChange: (Int) -> Unit,
    onStatusKeyChange: (String) -> Unit,
    onMinRateChange: (Int) -> Unit,
    onMaxRateChange: (Int) -> Unit,
    onOfficialChange: (Boolean) -> Unit,
    onFixedTextChange: (String) -> Unit,
) {
    // Fills the form from the chosen person's current payroll settings;
    // an unknown status name falls back to "Mugallym"
    fun applyPerson(p: PayrollPersonDto) {
        onSelectedUserIdChange(p.userId)
        // A fixed-salary person always maps to "Fiks", even if a status name is also set. This
        // matches the label order in the person list.
        onStatusKeyChange(
            if (p.isFixedSalary) "Fiks"
            else p.statusName?.takeIf { name -> statusPresets.any { it.key == name } } ?: "Mugallym"
        )
        // toInt() keeps only the whole part, so a stored rate of 12.9 appears in the form as 12.
        onMinRateChange(p.minHourlyRate.toInt())
        onMaxRateChange(p.maxHourlyRate.toInt())
        onOfficialChange(p.isOfficial)
        // A missing fixed salary is shown as the formatted value of 0.0.
        onFixedTextChange(DzNum.fmt(p.fixedBaseSalary ?: 0.0))
    }

    // Person dropdown
    DzSelect(
        label = if (isLoading) "Mugallym / işgär (ýüklenýär...)" else "Mugallym / işgär",
        items = people,
        selected = people.firstOrNull { it.userId == uiState.selectedUserId },
        onSelect = { applyPerson(it) },
        itemLabel = { p ->
            val statusSuffix = when {
                p.isFixedSalary -> " · Fiks: ${DzNum.fmt(p.fixedBaseSalary ?: 0.0)} TMT"
                p.statusName != null -> " · ${p.statusName}"
                else -> ""
            }
            "${p.name}$statusSuffix"
        },
        searchable = true,
    )

    // Status preset dropdown
    DzSelect(
        label = "Status",
        items = statusPresets,
        selected = statusPresets.firstOrNull { it.key == uiState.statusKey },
        onSelect = { preset ->
            onStatusKeyChange(preset.key)
            // The fixed-salary preset leaves the hourly rates untouched
            if (preset.key != "Fiks") {
                // Picking a preset overwrites any rates the user has already typed.
                onMinRateChange(preset.min)
                onMaxRateChange(preset.max)
            }
        },
        itemLabel = { it.label },
    )

    /**
     * Which input is shown depends on showFixedNote, not on uiState.statusKey.
     */
    if (showFixedNote) {
        // Fixed salary mode: single amount input, no rate section
        DzDecimalInput(
            label = "Bellenen aýlyk (TMT)",
            value = uiState.fixedText,
            onValueChange = onFixedTextChange,
        )
        // If statusNote is null, the sentence is shown with nothing before "aýyndan".
        Text(
            "Fiks aýlykly işgärler \"Fiks aýlykly\" sahypasynda görkezilýär, sagat boýunça hasaplanmaýar. ${statusNote ?: ""} aýyndan başlap güýje girýär.",
            color = dzMuted,
            fontSize = 11.sp,
        )
    } else {
        // Min / Max rates side by side
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both rate inputs share the same 10–150 bounds.
            DzNumberInput(
                label = "Min TMT/sag",
                value = uiState.minRate,
                onValueChange = onMinRateChange,
                min = 10, max = 150,
                modifier = Modifier.weight(1f),
            )
            DzNumberInput(
                label = "Max TMT/sag",
                value = uiState.maxRate,
                onValueChange = onMaxRateChange,
                min = 10, max = 150,
                modifier = Modifier.weight(1f),
            )
        }
    }

    // Official employment toggle
    DzCheckboxRow(
        label = "Resmi işgär (bank karta we nagt)",
        checked = uiState.official,
        onCheckedChange = onOfficialChange,
    )
    /**
     * This note is shown whether or not the box is checked.
     */
    Text(
        "Nagt bolsa bank karta geçirilmeýär, ähli zähmet haky nagt tölenýär.",
        color = dzMuted,
        fontSize = 11.sp,
    )
}
