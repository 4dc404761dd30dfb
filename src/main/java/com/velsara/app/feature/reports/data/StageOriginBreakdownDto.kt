/*
 * Holds a serializable breakdown of a stage's students by origin, pairing each category count with
 * a percentage and listing previous-stage retention entries.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each as optional; a payload
 * missing a key decodes it as zero, null or an empty list instead of failing.
 */
@Serializable
data class StageOriginBreakdownDto(
    val totalStudents: Int = 0,
    val newStudentsCount: Int = 0,
    val newStudentsPercentage: Double = 0.0,
    val returningStudentsCount: Int = 0,
    val returningStudentsPercentage: Double = 0.0,
    val immediatePreviousStageName: String? = null,
    val immediatePreviousStageCount: Int = 0,
    val immediatePreviousStagePercentage: Double = 0.0,
    val continuedOnLadderCount: Int = 0,
    val continuedOnLadderPercentage: Double = 0.0,
    val repeatedSameCourseCount: Int = 0,
    val repeatedSameCoursePercentage: Double = 0.0,
    val changedSubjectCount: Int = 0,
    val changedSubjectPercentage: Double = 0.0,
    val gapReturningCount: Int = 0,
    val gapReturningPercentage: Double = 0.0,
    val previousStages: List<PreviousStageRetentionDto> = emptyList()
)
