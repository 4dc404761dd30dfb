/*
 * Models a stage trends report for kotlinx.serialization, grouping stage metrics, sub-category
 * trends, address distribution, a roster and an optional target stage.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits a key still decodes, as an empty list, an
 * empty address summary or null.
 */
@Serializable
data class StagesTrendsReportDto(
    val stageMetrics: List<StageComparisonItemDto> = emptyList(),
    val subCategoryTrends: List<SubCategoryTrendDto> = emptyList(),
    val addressDistribution: AddressDistributionSummaryDto = AddressDistributionSummaryDto(),
    val studentRoster: List<CategoryStudentRosterItemDto> = emptyList(),
    val targetStageId: Int? = null,
    val targetStageName: String? = null,
    val originBreakdown: StageOriginBreakdownDto? = null
)
