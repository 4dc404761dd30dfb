/*
 * Describes one class record of the student portal as a serializable data holder that nests
 * attendance and exam entries.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional and fills an
 * absent one with zero, empty, false or null.
 */
@Serializable
data class StudentPortalClassDto(
    val id: Int = 0,
    val name: String = "",
    val subject: String? = null,
    val category: String? = null,
    val stageId: Int? = null,
    val stageName: String? = null,
    val showAcademicDetails: Boolean = false,
    val agreementNumber: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val isActive: Boolean = false,
    val attendance: StudentClassAttendanceDto? = null,
    val exams: List<StudentClassExamDto> = emptyList(),
    val averageGrade: Double? = null,
    val teacherName: String? = null,
)
