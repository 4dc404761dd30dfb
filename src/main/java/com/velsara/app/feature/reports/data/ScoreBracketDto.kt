/*
 * Carries one score bracket of a report: its score bounds, student count, share, optional badge
 * color and students.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization accepts input that omits any field.
 */
@Serializable
data class ScoreBracketDto(
    val rangeLabel: String = "",
    val minScore: Int = 0,
    val maxScore: Int = 0,
    val studentCount: Int = 0,
    val percentage: Double = 0.0,
    val badgeColor: String? = null,
    val students: List<StudentGradeBriefDto> = emptyList()
)
