/*
 * Decoded homework tasks for one class; absent keys yield classId 0 and an empty task list.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherHomeworkListDto(
    val classId: Int = 0,
    val tasks: List<TeacherHomeworkTaskDto> = emptyList(),
)
