/*
 * Holds one serialized attendance report for a stage and date span, nesting a daily submission, an
 * overall summary, per-class stats and two lists of absent students.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts payloads missing any key, leaving null
 * scalars, default nested objects or empty lists.
 */
@Serializable
data class AttendanceReportDto(
    val date: String? = null,
    val toDate: String? = null,
    val stageId: Int? = null,
    val stageName: String? = null,
    val dailySubmission: DailyAttendanceSubmissionDto = DailyAttendanceSubmissionDto(),
    val overallSummary: AttendanceSummaryDto = AttendanceSummaryDto(),
    val classes: List<ClassAttendanceStatsDto> = emptyList(),
    val consecutiveAbsences: List<AbsenceStudentDto> = emptyList(),
    val threeAbsencesStudents: List<AbsenceStudentDto> = emptyList(),
)
