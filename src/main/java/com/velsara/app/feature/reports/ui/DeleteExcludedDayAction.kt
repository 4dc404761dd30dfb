/*
 * Deletes one excluded day by its id through the repository. A success refreshes the salary report
 * state, and a failure is passed to the error messenger.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.ExcludedDayItemDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto

internal class DeleteExcludedDayAction(
    private val repository: ReportsRepository,
    private val dto: ExcludedDayItemDto,
    private val state: ReportState<SalaryReportDto>
) {
    suspend operator fun invoke() {
        repository.deleteSalaryExcludedDay(dto.id)
            .onSuccess { state.refresh() }
            .onFailure { DzMessenger.error(it) }
    }
}
