/*
 * Serializable per-student record holding notes, an excused flag and a list of lesson entries.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveAttendanceStudent(
    val studentId: Int,
    val notes: String,
    val isExcused: Boolean,
    val lessons: List<SaveAttendanceLesson>
)
