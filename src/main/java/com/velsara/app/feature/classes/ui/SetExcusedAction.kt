/*
 * Callback that copies the Boolean it receives into the entry's excused flag.
 */
package com.velsara.app.feature.classes.ui

class SetExcusedAction(private val attendance: EditableAttendance) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        attendance.excused = value
    }
}
