/*
 * Describes a class record decoded with kotlinx.serialization, bundling class and teacher details,
 * agreement dates, an attendance summary and entries, exams and an average grade.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes: nullable fields stay null
 * and lists stay empty.
 */
@Serializable
data class ParentChildClassDto(
    val id: Int = 0,
    val name: String = "",
    val subject: String? = null,
    val category: String? = null,
    val stageId: Int? = null,
    val stageName: String? = null,
    val teacherName: String? = null,
    val showAcademicDetails: Boolean = false,
    val agreementNumber: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val isActive: Boolean = false,
    val attendance: ParentAttendanceSummaryDto? = null,
    val attendanceEntries: List<ParentAttendanceEntryDto> = emptyList(),
    val exams: List<ParentClassExamDto> = emptyList(),
    val averageGrade: Double? = null
)
