/*
 * Serializable payload of one class's attendance list; every field has a default, so any absent
 * JSON key decodes as zero, empty or null.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassAttendancesResponse(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val stageName: String? = null,
    val attendances: List<AttendanceItem> = emptyList(),
)
