/*
 * Holds one student's attendance edits as Compose state, so changes recompose the UI.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class EditableAttendance(
    val studentId: Int,
    val userName: String,
    notes: String,
    isExcused: Boolean,
    lessons: List<Boolean>
) {
    var isExcused by mutableStateOf(isExcused)
    var notes by mutableStateOf(notes)
    /**
     * Set only from the initial notes; later edits to notes leave it unchanged.
     */
    var showNotes by mutableStateOf(notes.isNotBlank())
    val lessons: SnapshotStateList<Boolean> = mutableStateListOf<Boolean>().apply { addAll(lessons) }

    /**
     * Pads with true or trims from the end, e.g. [true,false] to 4 gives [true,false,true,true],
     * to 1 gives [true].
     */
    fun resize(count: Int) {
        while (lessons.size < count) lessons.add(true)
        while (lessons.size > count) lessons.removeAt(lessons.lastIndex)
    }

    /**
     * An empty list gives false.
     */
    val allAbsent: Boolean
        get() = lessons.isNotEmpty() && lessons.none { it }
}
