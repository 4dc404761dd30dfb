/*
 * Serializable report row that pairs an attended count with score brackets and the students who
 * did not attend.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is missing.
 */
@Serializable
data class ScoreDistributionRowDto(
    val key: String = "",
    val title: String = "",
    val attendedCount: Int = 0,
    val brackets: List<ScoreBracketDto> = emptyList(),
    val notAttended: List<StudentGradeBriefDto> = emptyList(),
)
