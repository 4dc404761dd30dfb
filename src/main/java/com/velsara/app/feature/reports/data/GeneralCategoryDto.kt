/*
 * Carries one category's report totals, age brackets and subject rows for kotlinx serialization.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to zero or empty defaults.
 */
@Serializable
data class GeneralCategoryDto(
    val categoryId: Int = 0,
    val categoryName: String = "",
    val totalStudents: Int = 0,
    val totalEnrollments: Int = 0,
    val classCount: Int = 0,
    val ageBrackets: AgeBracketDto = AgeBracketDto(),
    val subjects: List<GeneralSubjectDto> = emptyList(),
)
