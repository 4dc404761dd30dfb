/*
 * Sends a teacher substitution built from the current values of the dialog's form states to
 * ReportsRepository.recordSubstitution and reports the outcome through DzMessenger. On a
 * successful Result it shows a confirmation, sets dialog to null and refreshes the salary report
 * state. On a failed Result it shows the error and leaves dialog unchanged. In both cases saving
 * is set back to false once the call returns.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.RecordTeacherSubstitutionRequest
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto

internal class RecordSubstitutionAction(
    private val repository: ReportsRepository,
    private val absentId: MutableState<Int>,
    private val subId: MutableState<Int>,
    private val classId: MutableState<Int>,
    private val date: MutableState<String>,
    private val hours: MutableState<Int>,
    private val rate: MutableState<Int>,
    private val reason: MutableState<String>,
    private val state: ReportState<SalaryReportDto>,
    private val dialog: MutableState<SalaryDialog?>,
    private val saving: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // The form keeps hours and rate as whole numbers, and the request needs Double, so they
        // are widened; for example, 3 hours at a rate of 40 are sent as 3.0 and 40.0.
        val request = RecordTeacherSubstitutionRequest(
            absentTeacherId = absentId.value,
            substituteTeacherId = subId.value,
            classId = classId.value,
            date = date.value,
            hours = hours.value.toDouble(),
            ratePerHour = rate.value.toDouble(),
            reason = reason.value,
        )
        repository.recordSubstitution(request)
            .onSuccess {
                DzMessenger.show("Zamena ýazyldy")
                dialog.value = null
                state.refresh()
            }
            .onFailure { DzMessenger.error(it) }
        // This runs after both branches, so the saving flag is cleared on a failed Result as well
        // as on success.
        saving.value = false
    }
}
