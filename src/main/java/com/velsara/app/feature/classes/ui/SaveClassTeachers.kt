/*
 * Saves a class's teacher assignment as one AssignTeachersRequest built from the current state
 * values. On success it shows a fixed message and calls onDone. On failure it shows the error
 * message or a default. It clears the saving flag in both cases.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.AssignTeachersRequest
import com.velsara.app.feature.classes.data.ClassesRepository

/**
 * Each state value is read once, when the request is built, so edits made while the call is
 * suspended are not sent.
 */
suspend fun saveClassTeachers(
    repository: ClassesRepository,
    classId: Int,
    mainId: MutableState<Int?>,
    supportId: MutableState<Int?>,
    secondMainId: MutableState<Int?>,
    subId: MutableState<Int>,
    subStart: MutableState<String>,
    subEnd: MutableState<String>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>
) {
    // Main, support and second main ids that are null are sent as 0 (unassigned). The substitute id
    // is always set. Both substitute dates go through DzDates.toIso.
    repository.saveClassTeachers(
        classId = classId,
        req = AssignTeachersRequest(
            mainTeacherId = mainId.value ?: 0,
            supportingTeacherId = supportId.value ?: 0,
            secondMainTeacherId = secondMainId.value ?: 0,
            substituteTeacherId = subId.value,
            substituteStartDate = DzDates.toIso(subStart.value),
            substituteEndDate = DzDates.toIso(subEnd.value)
        )
    )
        .onSuccess {
            DzMessenger.show("Mugallymlar bellendi!")
            onDone()
        }
        .onFailure { DzMessenger.show(it.message ?: "Mugallymlary belläp bolmady") }
    // Reset after success and failure alike, so the caller's saving indicator never stays on after
    // the call returns.
    saving.value = false
}
