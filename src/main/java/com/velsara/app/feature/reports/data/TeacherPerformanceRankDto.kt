/*
 * Carries per-teacher report figures, namely class and student counts, course leavers,
 * continuation counts, average score and retention percentage, as a kotlinx serialization data
 * class.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills any key absent from the input with zero or an empty
 * string instead of failing.
 */
@Serializable
data class TeacherPerformanceRankDto(
    val teacherId: Int = 0,
    val teacherName: String = "",
    val classCount: Int = 0,
    val studentCount: Int = 0,
    val gradedStudentCount: Int = 0,
    val leftCourseCount: Int = 0,
    val averageScore: Double = 0.0,
    val continuedNextStageCount: Int = 0,
    val didNotContinueCount: Int = 0,
    val retentionRatePercentage: Double = 0.0
)
