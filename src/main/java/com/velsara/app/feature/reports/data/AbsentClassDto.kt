/*
 * Holds one class's absence record for reports, with its attendance id, student count and absent
 * students, decoded by kotlinx.serialization.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input missing any key still decodes, yielding zero, empty or
 * null values.
 */
@Serializable
data class AbsentClassDto(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val shiftName: String? = null,
    val teacherName: String? = null,
    val attendanceId: Int = 0,
    val studentCount: Int = 0,
    val students: List<AbsentStudentDto> = emptyList(),
)
