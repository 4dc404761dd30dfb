/*
 * Builds a waiting-list request from the form's state values, saves it under the existing entry's
 * id, and shows a message on either outcome.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StudentsRepository
import com.velsara.app.feature.students.data.WaitingListItem
import com.velsara.app.feature.students.data.WaitingListRequest

internal suspend fun waitingEntrySave(
    repository: StudentsRepository,
    entry: WaitingListItem,
    studentIdState: MutableState<Int?>,
    fullNameState: MutableState<String>,
    phoneState: MutableState<String>,
    subjectIdState: MutableState<Int?>,
    shiftIdState: MutableState<Int?>,
    branchIdState: MutableState<Int?>,
    weekDaysState: MutableState<String>,
    noteState: MutableState<String>,
    onSaved: () -> Unit,
    savingState: MutableState<Boolean>
) {
    val request = WaitingListRequest(
        studentId = studentIdState.value,
        fullName = if (studentIdState.value != null) null else {
            fullNameState.value.trim()
        },
        phone = phoneState.value.trim(),
        subjectId = subjectIdState.value,
        shiftId = shiftIdState.value,
        branchId = branchIdState.value,
        weekDays = weekDaysState.value.takeIf { it.isNotBlank() },
        note = noteState.value.trim()
    )
    repository.saveWaitingEntry(entry.id, request)
        .onSuccess {
            DzMessenger.show("Ýatda saklandy")
            onSaved()
        }
        .onFailure { DzMessenger.error(it) }
    // Runs after onSuccess or onFailure, so the saving flag goes back to false on either outcome,
    // after onSaved has run.
    savingState.value = false
}
