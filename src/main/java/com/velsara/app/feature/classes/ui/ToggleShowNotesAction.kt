/*
 * Flips whether the entry's notes are shown, each time it is invoked.
 */
package com.velsara.app.feature.classes.ui

class ToggleShowNotesAction(private val attendance: EditableAttendance) : () -> Unit {
    override fun invoke() {
        attendance.showNotes = !attendance.showNotes
    }
}
