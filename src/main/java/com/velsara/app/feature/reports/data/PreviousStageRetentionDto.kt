/*
 * Carries one earlier stage's student retention figures for reports: counts and percentages, plus
 * optional dates and a gap label.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any key.
 */
@Serializable
data class PreviousStageRetentionDto(
    val stageId: Int = 0,
    val stageName: String = "",
    val startDate: String? = null,
    val endDate: String? = null,
    val studentCount: Int = 0,
    val percentageOfReturning: Double = 0.0,
    val percentageOfTotal: Double = 0.0,
    val gapStagesCount: Int = 0,
    val gapStatusLabel: String? = null,
    val isImmediatePrevious: Boolean = false
)
