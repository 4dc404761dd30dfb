/*
 * Holds one class's attendance summary (lesson counts, present, absent and late tallies with their
 * percentages, and an average) as a kotlinx-serializable data record.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decodes a payload missing any key by
 * using that default rather than failing.
 */
@Serializable
data class ClassAttendanceStatsDto(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val classDays: String? = null,
    val teacherName: String? = null,
    val totalStudents: Int = 0,
    val totalLessonsTracked: Int = 0,
    val plannedLessons: Int = 0,
    val presentCount: Int = 0,
    val absentCount: Int = 0,
    val lateCount: Int = 0,
    val presentPercentage: Double = 0.0,
    val absentPercentage: Double = 0.0,
    val latePercentage: Double = 0.0,
    val averageAttendance: Double = 0.0,
)
