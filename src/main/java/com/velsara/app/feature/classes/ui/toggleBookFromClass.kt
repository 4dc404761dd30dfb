/*
 * Toggles the book flag for the student held by a BookRemove dialog and reports the new state, or
 * passes the failure to DzMessenger.error.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ClassesRepository

internal suspend fun toggleBookFromClass(
    repository: ClassesRepository,
    classId: Int,
    dialog: DetailDialog,
    reloadKey: MutableState<Int>,
) {
    // Any variant other than BookRemove throws ClassCastException here.
    val student = (dialog as DetailDialog.BookRemove).student
    // This call is keyed by studentId, whereas delete and quit use classStudentsId.
    repository.toggleBook(classId, student.studentId)
        .onSuccess { issued ->
            DzMessenger.show(if (issued) "Kitap berildi diýlip bellendi" else "Kitap berilmedik diýlip bellendi")
            reload(reloadKey)
        }
        .onFailure { DzMessenger.error(it) }
}
