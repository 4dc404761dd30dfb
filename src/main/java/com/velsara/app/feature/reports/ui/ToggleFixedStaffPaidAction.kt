/*
 * Click handler for a fixed-staff salary row that asks togglePaid to flip the row's paid state. It
 * passes the row's userId and the negation of its isPaid flag as paid. It also passes on the
 * coroutine scope, the selected year and month, the report state and the payingId state.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.reports.data.FixedStaffSalaryRowDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto

import kotlinx.coroutines.CoroutineScope

internal class ToggleFixedStaffPaidAction(
    private val s: FixedStaffSalaryRowDto,
    private val scope: CoroutineScope,
    private val payingId: MutableState<Int?>,
    private val repository: ReportsRepository,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
    private val state: ReportState<SalaryReportDto>,
) : () -> Unit {
    override fun invoke() = togglePaid(
        scope = scope,
        payingId = payingId,
        repository = repository,
        year = year,
        month = month,
        state = state,
        personId = s.userId,
        paid = !s.isPaid,
    )
}
