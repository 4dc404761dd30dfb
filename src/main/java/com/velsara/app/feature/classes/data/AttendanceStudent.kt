/*
 * Holds one student's attendance with notes, excuse flag and per-lesson marks; missing fields
 * decode to defaults, lessons to an empty list.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class AttendanceStudent(
    val id: Int      = 0,
    val studentId: Int  = 0,
    val userName:  String   = "",
    val notes: String        = "",
    val isExcused: Boolean = false,
    val lessons: List<AttendanceLesson> = emptyList()
)
