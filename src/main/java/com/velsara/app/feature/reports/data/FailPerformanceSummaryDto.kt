/*
 * Carries counts and percentages about failed students plus a per-student list; every field
 * defaults, so omitted keys decode as zero or empty.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class FailPerformanceSummaryDto(
    val totalFailedCount: Int = 0,
    val repeatedInNextStageCount: Int = 0,
    val droppedOutCount: Int = 0,
    val repeatPercentage: Double = 0.0,
    val dropoutPercentage: Double = 0.0,
    val students: List<StudentProgressionItemDto> = emptyList()
)
