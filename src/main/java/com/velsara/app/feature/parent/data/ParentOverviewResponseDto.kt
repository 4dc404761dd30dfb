/*
 * Carries a parent overview response with account info, a minimum stage number and child
 * summaries.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing any key still decodes.
 */
@Serializable
data class ParentOverviewResponseDto(
    val parent: ParentAccountInfoDto = ParentAccountInfoDto(),
    val minAcademicStageNumber: Int = 19,
    val children: List<ParentChildSummaryDto> = emptyList(),
)
