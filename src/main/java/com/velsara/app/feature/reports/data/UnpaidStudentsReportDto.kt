/*
 * Serializable report holding a summary, item rows, stage and branch filter options, and the
 * selected stage id.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any of these keys still decodes, giving empty
 * lists and 0.
 */
@Serializable
data class UnpaidStudentsReportDto(
    val summary: UnpaidStudentsSummaryDto = UnpaidStudentsSummaryDto(),
    val items: List<UnpaidStudentItemDto> = emptyList(),
    val stages: List<FilterOption> = emptyList(),
    val branches: List<FilterOption> = emptyList(),
    val selectedStageId: Int = 0
)
