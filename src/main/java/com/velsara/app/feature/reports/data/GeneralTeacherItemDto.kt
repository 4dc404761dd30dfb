/*
 * Carries one teacher's report entry, with counts and per-class summaries; fields missing from the
 * input decode to their defaults.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class GeneralTeacherItemDto(
    val teacherId: Int = 0,
    val teacherName: String = "",
    val classCount: Int = 0,
    val totalStudents: Int = 0,
    val classes: List<TeacherClassSummaryDto> = emptyList()
)
