/*
 * Carries attendance counts and their percentages as a serializable value, with every field
 * defaulting to zero.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * The defaults let decoding succeed when a field is missing from the input.
 */
@Serializable
data class AttendanceSummaryDto(
    val totalEntries: Int = 0,
    val presentCount: Int = 0,
    val absentCount: Int = 0,
    val lateCount: Int = 0,
    val presentPercentage: Double = 0.0,
    val absentPercentage: Double = 0.0,
    val latePercentage: Double = 0.0
)
