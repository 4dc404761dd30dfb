/*
 * Serializable overall grade summary in which every field has a default, so JSON missing any key
 * still decodes.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceOverallDto(
    val averageGrade: Double = 0.0,
    val totalGradesCount: Int = 0,
    val brackets: List<ScoreBracketDto> = emptyList()
)
