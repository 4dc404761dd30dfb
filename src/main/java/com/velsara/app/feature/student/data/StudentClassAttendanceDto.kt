/*
 * Holds present, absent, excused and total attendance counts, and any count missing when decoded
 * falls back to zero.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentClassAttendanceDto(
    val presentCount: Int = 0,
    val absentCount: Int = 0,
    val excusedCount: Int = 0,
    val totalCount: Int = 0
)
