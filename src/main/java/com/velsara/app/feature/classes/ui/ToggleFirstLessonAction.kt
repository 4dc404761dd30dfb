/*
 * Flips the entry's first lesson flag; the lessons list must not be empty.
 */
package com.velsara.app.feature.classes.ui

class ToggleFirstLessonAction(private val attendance: EditableAttendance) : () -> Unit {
    override fun invoke() {
        attendance.lessons[0] = !attendance.lessons[0]
    }
}
