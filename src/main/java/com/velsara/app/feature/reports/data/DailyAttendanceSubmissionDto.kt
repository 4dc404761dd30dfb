package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Represents the daily tracking of classes with taken vs not-taken attendance.
 */
@Serializable
data class DailyAttendanceSubmissionDto(
    val isStageMode: Boolean = false,
    val targetDate: String? = null,
    val totalActiveClasses: Int = 0,
    val expectedTotalSessions: Int = 0,
    val takenCount: Int = 0,
    val notTakenCount: Int = 0,
    val takenClasses: List<ClassSubmissionStatusDto> = emptyList(),
    val notTakenClasses: List<ClassSubmissionStatusDto> = emptyList()
)
