/*
 * Carries present, absent, excused and total counts; any count missing from decoded input becomes
 * zero.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentAttendanceSummaryDto(
    val presentCount: Int = 0,
    val absentCount: Int = 0,
    val excusedCount: Int = 0,
    val totalCount: Int = 0,
)
