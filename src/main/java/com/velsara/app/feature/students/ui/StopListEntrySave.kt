/*
 * Builds a stop-list request from form state, updates or adds it through the repository, and
 * reports the outcome.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StopListItem
import com.velsara.app.feature.students.data.StopListRequest
import com.velsara.app.feature.students.data.StudentsRepository

suspend fun saveStopListEntry(
    isEdit: Boolean,
    repository: StudentsRepository,
    entry: StopListItem,
    studentIdState: MutableState<Int?>,
    reasonState: MutableState<String>,
    onSaved: () -> Unit,
    savingState: MutableState<Boolean>,
) {
    val selectedStudentId: Int? = studentIdState.value
    // Surrounding whitespace is dropped, so "  late " is sent as "late".
    val reason: String = reasonState.value.trim()
    val request: StopListRequest =
        StopListRequest(studentId = selectedStudentId ?: entry.studentId, reason = reason)

    val result: Result<Unit> =
        if (isEdit) repository.updateStopList(entry.id, request) else repository.addToStopList(request)

    result.onSuccess {
        DzMessenger.show("\u00ddatda saklandy")
        onSaved()
    }
    result.onFailure { throwable -> DzMessenger.error(throwable) }

    // Reached after either outcome, so saving ends on failure too.
    savingState.value = false
}
