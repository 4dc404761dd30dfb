package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzSelect
import com.velsara.app.core.ui.components.DzDecimalInput
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Selection, advance text and note text live in caller-owned state, so they survive recomposition
 * of this form. d is the amount added to the chosen target's advance for the preview.
 */
@Composable
private fun ColumnScope.PayrollFormContent(
    dto: SalaryReportDto,
    list: List<PayrollTarget>,
    target: PayrollTarget?,
    d: Double,
    state1: MutableState<Int>,
    state2: MutableState<String>,
    state3: MutableState<String>,
) {
    // A null month label leaves an empty prefix, but the sentence is still shown.
    val monthLabel = dto.monthLabel
    run {
        Text(
            (monthLabel ?: "") + " aýynyň aýlygyndan tutulýar.",
            color = dzMuted, fontSize = 12.sp
        )
        DzSelect(
            label = "Mugallym / işgär", options = list,
            selected = target,
            onSelect = { s -> setSelectedTargetId(state1, s.id) },
            optionLabel = { s -> s.name },
            isRequired = true
        )
        // The current advance shows only once a target is selected.
        if (target != null) Text(
            "Şu aýda berlen awans: ${DzNum.fmt(target.advance)} TMT",
            color = dzNavy, fontSize = 13.sp
        )
        DzDecimalInput(
            label = "Berilýän awans (TMT)",
            value = getAdvanceText(state2),
            onValueChange = { s -> setAdvanceText(state2, s) })
        // The new total shows only when a target is chosen and d is positive. For example, an
        // advance of 500 plus d = 250 shows 750.
        if (target != null && d > 0) Text(
            "Täze jemi awans: ${DzNum.fmt(target.advance + d)} TMT",
            color = dzTeal, fontSize = 13.sp, fontWeight = FontWeight.SemiBold
        )
        DzInput(
            value = getNoteText(state3),
            onValueChange = { s -> setNoteText(state3, s) },
            label = "Bellik (hökmany däl)"
        )
        Unit
    }
}

/** Konfigurim i raporteve: marrim ditët me pushim. */
@Composable
private fun ColumnScope.ExcludedDaysContent(
    scope: CoroutineScope,
    repository: ReportsRepository,
    report: ReportState,
    dto: SalaryReportDto,
    dateState: MutableState<String>,
    reasonState: MutableState<String>,
    pending: MutableState<Boolean>,
) {
    DzDatePicker(
        label = "Sene", value = getDateText(dateState),
        onValueChange = { s -> setDateText(dateState, s) },
        isRequired = true
    )
    DzInput(
        value = getReasonText(reasonState),
        onValueChange = { s -> setReasonText(reasonState, s) },
        label = "Sebäbi", placeholder = "Baýramçylyk..."
    )
    // Pending is set before the coroutine starts, so the loading state shows on the very next
    // frame and not after the launch. The button stays disabled while the date is blank.
    DzButton(
        "Goş", onClick = {
            setPending(pending, true)
            scope.launch { submitSalaryReport(repository, dateState, reasonState, report, pending) }
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = getDateText(dateState).isNotBlank(), loading = isPending(pending)
    )
    HorizontalDivider()
    // There is one row per excluded day. An empty list leaves nothing below the divider.
    for (dto2 in dto.excludedDays) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            val toDmy = DzDates.toDmy(dto2.date)
            Text(
                toDmy,
                modifier = Modifier.padding(end = 8.dp),
                color = dzNavy, fontSize = 13.sp
            )
            val reason = dto2.reason
            // A null reason shows as empty. The weight takes the remaining width and pushes the
            // delete button to the row's end.
            Text(
                reason ?: "",
                modifier = Modifier.weight(1f),
                color = dzMuted, fontSize = 12.sp
            )
            TextButton(
                onClick = { scope.launch { deleteExcludedDayRecord(repository, dto2, report) } }
            ) {
                Text("Poz")
            }
            Unit
        }
    }
}

/**
 * Reading .value during composition subscribes the caller, so changes recompose it.
 */
private fun isPending(pending: MutableState<Boolean>) =
    pending.value

private fun setPending(pending: MutableState<Boolean>, value: Boolean) {
    pending.value = value
}

private fun getDateText(dateText: MutableState<String>) =
    dateText.value

private fun getReasonText(reasonText: MutableState<String>) =
    reasonText.value
