/*
 * Carries a student's attendance summary as totals of lessons, present, absent and late counts, a
 * percentage, and the individual records.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any of these
 * keys.
 */
@Serializable
data class StudentAttendanceHistoryDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val className: String? = null,
    val totalLessons: Int = 0,
    val presentCount: Int = 0,
    val absentCount: Int = 0,
    val lateCount: Int = 0,
    val attendancePercentage: Double = 0.0,
    val records: List<StudentAttendanceRecordDto> = emptyList()
)
