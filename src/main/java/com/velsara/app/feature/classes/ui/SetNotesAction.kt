/*
 * Callback that replaces the entry's notes with the received text as given.
 */
package com.velsara.app.feature.classes.ui

class SetNotesAction(private val attendance: EditableAttendance) : (String) -> Unit {
    override fun invoke(notes: String) {
        attendance.notes = notes
    }
}
