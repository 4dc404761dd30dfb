/*
 * Saves an exam for a group by creating or updating it, then sets the Compose state flags that
 * drive the exam screen.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.SaveExamRequest
import com.velsara.app.feature.teacher.data.TeacherGroupDto

internal suspend fun saveExam(
    store: TeacherPortalStore,
    group: TeacherGroupDto,
    req: SaveExamRequest,
    examId: MutableState<Int?>,
    creating: MutableState<Boolean>,
    examSaved: MutableState<Boolean>,
    examListVersion: MutableState<Int>,
    examSaving: MutableState<Boolean>,
) {
    val editingId = examId.value
    val result =
        if (creating.value || editingId == null) {
            store.classes.createExam(group.classId, req)
        } else {
            store.classes.updateExam(editingId, req)
        }
    result
        .onSuccess { savedExamResponse ->
            examSaved.value = true
            // Only a create stores the returned id and bumps examListVersion, for example from 3
            // to 4, so observers can reload the list. An update leaves both alone.
            if (creating.value || editingId == null) {
                creating.value = false
                examId.value = savedExamResponse.examId
                examListVersion.value += 1
            }
        }.onFailure { DzMessenger.error(it) }
    // Cleared after success or failure.
    examSaving.value = false
}
