/*
 * Serializable duplicate-cards report holding two counts, a list of duplicate groups and an
 * optional stage conversion summary that stays null when absent.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class DuplicateCardsReportDto(
    val totalDuplicateGroups: Int = 0,
    val totalFlaggedStudents: Int = 0,
    val groups: List<DuplicateGroupDto> = emptyList(),
    val stageConversion: StageConversionSummaryDto? = null,
)
