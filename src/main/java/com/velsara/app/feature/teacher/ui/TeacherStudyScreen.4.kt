/*
 * Holds the attendance panel's state accessors and its two actions, flipping one lesson mark and
 * saving the sheet. Marks live in a SnapshotStateMap keyed by student id, each value a list of
 * per-lesson presence flags. Toggling replaces a student's list and clears the saved flag. That is
 * what lets submitAttendance run again, since it reads the marks, sends them through
 * TeacherPortalStore in a coroutine, and then updates the saved, saving and message states.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.classes.data.AttendanceSheetDto
import com.velsara.app.feature.classes.data.AttendanceStudent
import com.velsara.app.feature.classes.data.SaveAttendanceLesson
import com.velsara.app.feature.classes.data.SaveAttendanceRequest
import com.velsara.app.feature.classes.data.SaveAttendanceStudent
import com.velsara.app.feature.teacher.data.TeacherGroupDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors of the attendance panel.

private fun attendanceSheet(state: MutableState<AttendanceSheetDto?>): AttendanceSheetDto? = state.value

internal fun selectedLesson(state: MutableState<Int?>): Int? = state.value

private fun isEditing(state: MutableState<Boolean>): Boolean = state.value

private fun setEditing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun noteText(state: MutableState<String>): String = state.value

private fun isSaved(state: MutableState<Boolean>): Boolean = state.value

internal fun setSaved(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isSaving(state: MutableState<Boolean>): Boolean = state.value

internal fun setSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Flips one lesson mark of a student and marks the sheet as changed.
private fun toggleLesson(
    lessonMarks: SnapshotStateMap<Int, List<Boolean>>,
    student: AttendanceStudent,
    col: List<Boolean>,
    i: Int,
    isPresent: Boolean,
    savedState: MutableState<Boolean>,
) {
    // A fresh list is stored instead of editing col in place, so the state map records a change. i
    // must be a valid index into col. For example, col [true, true] with i = 1 and isPresent true
    // becomes [true, false].
    lessonMarks[student.studentId] =
        col.toMutableList().also { it[i] = !isPresent }
    setSaved(savedState, false)
}

// Builds the save request from the current marks and sends it; does nothing if the sheet is already saved.
private fun submitAttendance(
    dto: AttendanceSheetDto,
    scope: CoroutineScope,
    savedState: MutableState<Boolean>,
    savingState: MutableState<Boolean>,
    lessonMarks: SnapshotStateMap<Int, List<Boolean>>,
    lessonCount: Int,
    store: TeacherPortalStore,
    group: TeacherGroupDto,
    message: MutableState<String?>,
) {
    // Only toggleLesson clears the saved flag, so unchanged marks are never sent twice.
    if (isSaved(savedState)) {
        return
    }
    setSaving(savingState, true)
    // Keeps the first ten characters, the date part of an ISO timestamp; a blank date falls back
    // to today.
    val isoDate = dto.date.take(10).ifBlank { DzDates.todayIso() }
    val students = dto.students.map { student ->
        // Students without recorded marks count as present in every lesson.
        val lessons =
            lessonMarks[student.studentId] ?: List(lessonCount) { true }
        // Lesson numbers are 1-based, so index 0 is sent as lesson 1.
        SaveAttendanceStudent(
            student.studentId,
            student.notes,
            student.isExcused,
            lessons.mapIndexed { idx, present ->
                SaveAttendanceLesson(idx + 1, present)
            },
        )
    }
    val req = SaveAttendanceRequest(isoDate, students)
    scope.launch {
        runCatching { store.saveAttendance(group.id, req) }
            .onSuccess {
                message.value = null
                setSaved(savedState, true)
            }
            .onFailure { message.value = it.message }
        setSaving(savingState, false)
    }
}
