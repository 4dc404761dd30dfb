/*
 * Sets lesson index to the negation of the value captured at construction, so repeated calls write
 * the same result rather than toggling back.
 */
package com.velsara.app.feature.classes.ui

class ToggleLessonAction(
    private val attendance: EditableAttendance,
    private val index: Int,
    private val value: Boolean,
    ) : () -> Unit {
    override fun invoke() {
        attendance.lessons[index] = !value
    }
}
