/*
 * Enrolls a student into class cid over the entered date range and reports the result through
 * DzMessenger.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.students.data.StudentItem
import com.velsara.app.feature.students.data.StudentsRepository

suspend fun submitEnrollStudent(
    repository: StudentsRepository,
    student: StudentItem,
    cid: Int,
    startDate: MutableState<String>,
    endDate: MutableState<String>,
    onDone: () -> Unit,
    saving: MutableState<Boolean>,
) {
    // Both text dates pass through DzDates.toIso before the call, and the repository receives only
    // the converted values.
    val startIso = DzDates.toIso(startDate.value)
    val endIso   = DzDates.toIso(endDate.value)
    // On success a confirmation is shown and onDone runs; on failure the error message, or a fixed
    // fallback text, is shown and onDone is skipped.
    repository.enrollStudent(student.id, cid, startIso, endIso)
        .onSuccess { DzMessenger.show("Talyp synpa goşuldy"); onDone() }
        .onFailure { DzMessenger.show(it.message ?: "Synpa goşup bolmady") }
    // Cleared after either outcome.
    saving.value = false
}
