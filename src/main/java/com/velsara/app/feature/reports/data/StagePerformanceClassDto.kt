/*
 * Serializable record of one class's identity, student count and money figures: price, collected
 * revenue, earnings and net margin.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field; subjectName and
 * stageName may also be null.
 */
@Serializable
data class StagePerformanceClassDto(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val stageName: String? = null,
    val studentCount: Int = 0,
    val coursePrice: Double = 0.0,
    val collectedRevenue: Double = 0.0,
    val classEarnings: Double = 0.0,
    val netMargin: Double = 0.0,
)
