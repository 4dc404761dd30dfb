/*
 * Serializable holder for one upcoming lesson; every field has a default, so JSON missing keys
 * still decodes.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherNextLessonDto(
    val classId: Int = 0,
    val className: String = "",
    val date: String = "",
    val time: String = "",
    val isToday: Boolean = false,
    val room: String? = null,
    val studentsCount: Int = 0,
)
