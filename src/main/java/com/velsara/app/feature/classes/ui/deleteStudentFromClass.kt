/*
 * Removes the student held by a Delete dialog from the class, then either shows a confirmation and
 * calls reload, or shows the failure message.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ClassesRepository

internal suspend fun deleteStudentFromClass(
    repository: ClassesRepository,
    classId: Int,
    dialog: DetailDialog,
    reloadKey: MutableState<Int>,
) {
    // Callers must pass a Delete dialog; any other variant throws ClassCastException here.
    val student = (dialog as DetailDialog.Delete).student
    repository.removeStudentFromClass(classId, student.classStudentsId)
        .onSuccess {
            DzMessenger.show("Talyp synpdan pozuldy")
            reload(reloadKey)
        }
        .onFailure { DzMessenger.show(it.message ?: "Talyby pozup bolmady") }
}
