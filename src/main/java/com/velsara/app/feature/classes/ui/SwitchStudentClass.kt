/*
 * Moves a student to the target class by sending the student's classStudentsId to the repository,
 * calls onDone only on success, and always resets saving.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository

suspend fun switchStudentClass(
    repository: ClassesRepository,
    student: ClassStudentItem,
    target: Int,
    onDone: () -> Unit,
    saving: MutableState<Boolean>
) {
    repository.switchStudent(student.classStudentsId, target)
        .onSuccess {
            DzMessenger.show("Talyp täze synpa üstünlikli geçirildi")
            onDone()
        }
        .onFailure { DzMessenger.show(it.message ?: "Synp çalşyrylmady") }
    saving.value = false
}
