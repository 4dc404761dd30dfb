/*
 * Sends one bulk SMS request of type "Absence" for the given recipients. On success it shows a
 * confirmation with the count and refreshes the report; on failure it shows the error.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.AttendanceReportDto
import com.velsara.app.feature.reports.data.BulkSmsRecipient
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SendBulkSmsRequest

private suspend fun sendBulkSmsAndRefresh(
    repository: ReportsRepository,
    recips: List<BulkSmsRecipient>,
    state: ReportState<AttendanceReportDto>,
) {
    repository.sendBulkSms(
        SendBulkSmsRequest("Absence", null, recips)
    ).onSuccess {
        // The count comes from the list that was sent, so three recipients give "3 SMS nobata
        // goşuldy".
        DzMessenger.show("${recips.size} SMS nobata goşuldy")
        state.refresh()
    }.onFailure { DzMessenger.error(it) }
}
