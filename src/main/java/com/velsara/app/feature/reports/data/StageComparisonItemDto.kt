/*
 * Holds one stage's student, enrollment, class and teacher figures for a comparison report,
 * decoded with kotlinx.serialization.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key decodes to zero, false, empty or null
 * instead of failing; dates stay unparsed strings.
 */
@Serializable
data class StageComparisonItemDto(
    val stageId: Int = 0,
    val stageName: String = "",
    val startDate: String? = null,
    val endDate: String? = null,
    val isCurrent: Boolean = false,
    val totalStudents: Int = 0,
    val totalEnrollments: Int = 0,
    val newStudentsCount: Int = 0,
    val newStudentsPercentage: Double = 0.0,
    val continuingStudentsCount: Int = 0,
    val continuingStudentsPercentage: Double = 0.0,
    val totalClasses: Int = 0,
    val totalTeachers: Int = 0,
)
