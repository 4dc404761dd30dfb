/*
 * Quits the student held by a Quit dialog from the class, then either shows a confirmation and
 * calls reload, or shows the failure message.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ClassesRepository

internal suspend fun quitStudentFromClass(
    repository: ClassesRepository,
    classId: Int,
    dialog: DetailDialog,
    reloadKey: MutableState<Int>,
) {
    // Callers must pass a Quit dialog; any other variant throws ClassCastException here.
    val student = (dialog as DetailDialog.Quit).student
    repository.quitStudent(classId, student.classStudentsId)
        .onSuccess {
            DzMessenger.show("Talyp klasdan çykaryldy")
            reload(reloadKey)
        }
        .onFailure { DzMessenger.show(it.message ?: "Klasdan çykaryp bolmady") }
}
