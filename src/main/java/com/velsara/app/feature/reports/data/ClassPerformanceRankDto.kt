/*
 * Serializable record of one class's score, exam and retention counts; every field has a default,
 * so JSON missing a key still decodes.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Only subject and teacher names are nullable; other absent values decode as zero or empty text.
 */
@Serializable
data class ClassPerformanceRankDto(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val teacherName: String? = null,
    val studentCount: Int = 0,
    val examCount: Int = 0,
    val averageScore: Double = 0.0,
    val continuedNextStageCount: Int = 0,
    val didNotContinueCount: Int = 0,
    val retentionRatePercentage: Double = 0.0
)
