package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository

// Deletes the student on the server; on success drops it from the list and lowers the total.
suspend fun removeStudent(repo: StudentsRepository, d: StudentItem, students: MutableList<StudentItem>, total: MutableState<Int>) {
    val r = repo.deleteStudent(d.id)
    // List and total change only after the server confirms, so a failed delete leaves both
    // untouched.
    if (r.isSuccess) { DzMessenger.show("Talyp pozuldy"); students.remove(d); total.value -= 1 }
    r.exceptionOrNull()?.let { DzMessenger.error(it) }
}
