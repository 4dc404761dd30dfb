/*
 * Sends one absence SMS for a student, using the current phone and message values. On success it
 * shows a confirmation, clears smsTarget and refreshes the report state. On failure it shows the
 * error.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.AbsenceStudentDto
import com.velsara.app.feature.reports.data.AttendanceReportDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SendAbsenceSmsRequest

private suspend fun sendAbsenceSmsAndRefresh(
    repository: ReportsRepository,
    s: AbsenceStudentDto,
    phone: MutableState<String>,
    message: MutableState<String>,
    state: ReportState<AttendanceReportDto>,
    smsTarget: MutableState<AbsenceStudentDto?>,
    sending: MutableState<Boolean>,
) {
    repository.sendAbsenceSms(
        SendAbsenceSmsRequest(
            studentId = s.studentId,
            classId = s.classId,
            phone = phone.value,
            message = message.value,
        )
    ).onSuccess {
        DzMessenger.show("SMS nobata goşuldy")
        smsTarget.value = null
        state.refresh()
    }.onFailure { DzMessenger.error(it) }
    // Runs after either result branch, so the sending flag is cleared whether the send succeeded
    // or failed.
    sending.value = false
}
