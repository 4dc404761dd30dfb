/*
 * Deletes one duplicate student card through the repository by its studentId. On success it shows
 * a confirmation and refreshes the report state. On failure it passes the exception to
 * DzMessenger.error.
 */
package com.velsara.app.feature.reports.ui

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.DuplicateCardsReportDto
import com.velsara.app.feature.reports.data.DuplicateStudentItemDto
import com.velsara.app.feature.reports.data.ReportsRepository

private suspend fun deleteDuplicateStudent(
    repository: ReportsRepository,
    student: DuplicateStudentItemDto,
    state: ReportState<DuplicateCardsReportDto>
) {
    val result = repository.deleteDuplicate(student.studentId)

    if (result.isSuccess) {
        DzMessenger.show("Kartoçka pozuldy")
        state.refresh()
    }

    result.exceptionOrNull()?.let {
        DzMessenger.error(it)
    }
}
