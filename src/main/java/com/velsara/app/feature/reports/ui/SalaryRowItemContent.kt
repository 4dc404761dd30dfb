/*
 * Renders one salary row in a lazy list by wrapping the item at the given index in a card. It
 * hands that item to SalaryRowColumnContent together with the shared scope, repository, report
 * state, dialog and selection holders, and the selected year and month.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.FixedStaffSalaryRowDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto

import kotlinx.coroutines.CoroutineScope

internal class SalaryRowItemContent(
    private val items: List<Any?>,
    private val scope: CoroutineScope,
    private val repository: ReportsRepository,
    private val state: ReportState<SalaryReportDto>,
    private val statusPersonId: MutableState<Int?>,
    private val statusPreferFixed: MutableState<Boolean>,
    private val dialog: MutableState<SalaryDialog?>,
    private val inputTarget: MutableState<PayrollTarget?>,
    private val payingId: MutableState<Int?>,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        DzCard {
            SalaryRowColumnContent(
                dto = items[index] as FixedStaffSalaryRowDto,
                scope = scope,
                repository = repository,
                state = state,
                statusPersonId = statusPersonId,
                statusPreferFixed = statusPreferFixed,
                dialog = dialog,
                inputTarget = inputTarget,
                payingId = payingId,
                year = year,
                month = month
            ).run { Content() }
        }
    }
}
