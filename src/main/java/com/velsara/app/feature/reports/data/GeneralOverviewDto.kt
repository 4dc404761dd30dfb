/*
 * Carries a general report summary of student, enrollment, family, gender and age-bracket figures,
 * decoded with kotlinx.serialization.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys become zero or a default AgeBracketDto; the
 * percentages are taken as sent, not computed from the counts.
 */
@Serializable
data class GeneralOverviewDto(
    val totalStudents: Int = 0,
    val totalEnrollments: Int = 0,
    val multiClassStudentsCount: Int = 0,
    val familyGroupsCount: Int = 0,
    val familyChildrenCount: Int = 0,
    val maleCount: Int = 0,
    val femaleCount: Int = 0,
    val malePercentage: Double = 0.0,
    val femalePercentage: Double = 0.0,
    val ageBrackets: AgeBracketDto = AgeBracketDto()
)
