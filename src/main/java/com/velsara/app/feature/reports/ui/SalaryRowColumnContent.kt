/*
 * Lays out one fixed-staff salary row inside a column: a header with the name, role and phone and
 * the net cash amount, a base-salary line, the bank, advance and bonus amounts, optional notes,
 * two action buttons and a paid row. The caller owns the MutableState holders, and this class
 * passes them into action objects. Each action object is remembered, so its click handler keeps
 * the same instance across recompositions. Because payingId.value is read during composition, the
 * row recomposes whenever that holder changes.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzRed
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.FixedStaffSalaryRowDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto

import kotlinx.coroutines.CoroutineScope

// Card body for one fixed-staff row of the salaries report.
internal class SalaryRowColumnContent(
    private val dto: FixedStaffSalaryRowDto,
    private val scope: CoroutineScope,
    private val repository: ReportsRepository,
    private val state: ReportState<SalaryReportDto>,
    private val statusPersonId: MutableState<Int?>,
    private val statusPreferFixed: MutableState<Boolean>,
    private val dialog: MutableState<SalaryDialog?>,
    private val inputTarget: MutableState<PayrollTarget?>,
    private val payingId: MutableState<Int?>,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
) {
    /**
     * Content is a ColumnScope extension, so it must be called from inside a Column, which stacks
     * each of its children vertically.
     */
    @Composable
    fun ColumnScope.Content() {
        Row {
            // weight(1f) gives the remaining width to the name column, which pushes the net amount
            // to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.fullName, color = dzNavy, fontWeight = FontWeight.Bold)
                // listOfNotNull drops a null role or phone, so the text is only the role when just
                // the role is set, and empty when neither is set.
                Text(
                    listOfNotNull(dto.roleName, dto.mobilePhone).joinToString(" · "),
                    color = dzMuted,
                    fontSize = 12.sp,
                )
            }
            Text(
                "${DzNum.fmt(dto.netCashToPay)} TMT",
                color = dzTeal,
                fontWeight = FontWeight.Bold,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Esasy: ", color = dzNavy, fontSize = 12.sp)
            // When isBaseSalarySet is false, a chip replaces the amount, and the days and
            // calculated salary still follow it.
            if (dto.isBaseSalarySet) {
                Text(
                    "${DzNum.fmt(dto.baseMonthlySalary)} TMT",
                    color = dzNavy,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            } else {
                DzChip("Bellenmedik", dzRed, Color(0xFFFEF2F2))
            }
            Text(
                " · ${dto.daysWorked} gün · Hasaplanan: ${DzNum.fmt(dto.calculatedSalary)}",
                color = dzNavy,
                fontSize = 12.sp,
            )
        }
        Text(
            "Bank: ${DzNum.fmt(dto.bankCardTransferAmount)} · " +
                    "Awans: ${DzNum.fmt(dto.advanceDeduction)} · " +
                    "Bonus: ${DzNum.fmt(dto.bonusAmount)}",
            color = dzMuted,
            fontSize = 12.sp,
        )
        // A note that is null, empty or only whitespace adds no line.
        dto.notes?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = dzMuted, fontSize = 11.sp)
        }
        Row(modifier = Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This is keyed on dto alone, so the action is rebuilt only when the row data changes
            // and keeps the state holders it was built with.
            val onAylyk = remember(dto) { OpenFixedStaffStatusAction(dto, statusPersonId, statusPreferFixed, dialog) }
            DzButton("Aýlyk", onClick = onAylyk, secondary = true, modifier = Modifier.weight(1f))
            val onBank = remember(dto) { SetFixedStaffPayrollTargetAction(dto, inputTarget) }
            DzButton("Bank/Awans/Bonus", onClick = onBank, outlined = true, modifier = Modifier.weight(1f))
        }
        val paid = dto.isPaid
        val paidAt = dto.paidAt
        val paidByName = dto.paidByName
        // The value is true only for the matching row, for example when payingId is 7 and userId
        // is 7.
        val isPaying = payingId.value == dto.userId
        // year, month and payingId are passed as holders rather than keys, so a change in their
        // values does not rebuild this action.
        val onPaid = remember(scope, repository, state, dto) {
            ToggleFixedStaffPaidAction(dto, scope, payingId, repository, year, month, state)
        }
        PaidRow(paid, paidAt, paidByName, isPaying, onPaid)
    }
}
