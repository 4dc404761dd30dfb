/*
 * Pairs the overall teacher total with the list of teacher entries.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class GeneralTeachersSummaryDto(
    val totalTeachers: Int = 0,
    val teachers: List<GeneralTeacherItemDto> = emptyList()
)
