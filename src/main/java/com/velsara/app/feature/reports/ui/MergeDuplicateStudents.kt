/*
 * Merges two duplicate student cards. It reads the chosen primary and secondary students and the
 * delete-secondary flag from shared state and sends them to the repository. On success it shows a
 * confirmation, clears the merge group and refreshes the report; on failure it shows the error
 * through DzMessenger.error.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.DuplicateCardsReportDto
import com.velsara.app.feature.reports.data.DuplicateGroupDto
import com.velsara.app.feature.reports.data.DuplicateStudentItemDto
import com.velsara.app.feature.reports.data.MergeDuplicateStudentsRequest
import com.velsara.app.feature.reports.data.ReportsRepository

private suspend fun mergeDuplicateStudents(
    repository: ReportsRepository,
    primary: MutableState<DuplicateStudentItemDto?>,
    secondary: MutableState<DuplicateStudentItemDto?>,
    deleteSecondary: MutableState<Boolean>,
    state: ReportState<DuplicateCardsReportDto>,
    mergeGroup: MutableState<DuplicateGroupDto?>,
    saving: MutableState<Boolean>
) {
    // Both primary and secondary must be set before this is called, because a null value throws at
    // the !! before any request is sent.
    val result = repository
        .mergeDuplicates(
            MergeDuplicateStudentsRequest(
                primary.value!!.studentId,
                secondary.value!!.studentId,
                deleteSecondary.value
            )
        )

    if (result.isSuccess) {
        DzMessenger.show("Kartoçkalar birleşdirildi")
        mergeGroup.value = null
        state.refresh()
    }

    result.exceptionOrNull()?.let {
        DzMessenger.error(it)
    }

    // Clears the saving flag after both success and failure.
    saving.value = false
}
