/*
 * Sends the date and reason held in Compose state as a new excluded payroll day. On success it
 * clears both inputs and refreshes the salary report; on failure it passes the error to the
 * messenger.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.AddPayrollExcludedDayRequest
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto

internal class AddExcludedDayAction(
    private val repository: ReportsRepository,
    private val date: MutableState<String>,
    private val reason: MutableState<String>,
    private val state: ReportState<SalaryReportDto>,
    private val adding: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        repository.addSalaryExcludedDay(
            AddPayrollExcludedDayRequest(date = date.value, description = reason.value)
        ).onSuccess {
            DzMessenger.show("Goşuldy")
            date.value = ""
            reason.value = ""
            state.refresh()
        }.onFailure { DzMessenger.error(it) }
        // Runs after either outcome, so the adding flag is cleared whether the request succeeded
        // or failed.
        adding.value = false
    }
}
