/*
 * Carries a serializable summary of passed students, split by whether they continued to the next
 * stage, with per-student entries.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when any field is absent from the
 * input.
 */
@Serializable
data class PassPerformanceSummaryDto(
    val totalPassedCount: Int = 0,
    val continuedNextStageCount: Int = 0,
    val didNotContinueCount: Int = 0,
    val continuationPercentage: Double = 0.0,
    val didNotContinuePercentage: Double = 0.0,
    val students: List<StudentProgressionItemDto> = emptyList()
)
