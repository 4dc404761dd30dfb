/*
 * Holds one student's grade entry as Compose state; originalGrade stays fixed while the other
 * fields are edited.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class EditableGrade(
    val studentId: Int,
    val userName: String,
    attended: Boolean,
    grade: Int?,
    note: String,
    isRetake: Boolean = false,
    val originalGrade: Int? = null
) {
    var attended by mutableStateOf(attended)
    var grade by mutableStateOf(grade)
    var note by mutableStateOf(note)
    /**
     * Follows only the initial note, not later edits.
     */
    var showNote by mutableStateOf(note.isNotBlank())
    var isRetake by mutableStateOf(isRetake)
}
