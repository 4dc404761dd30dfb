/*
 * Serializable record of one teacher's active student count and allocated coins; absent fields
 * decode to their defaults.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherAllocationPreview(
    val teacherId: Int = 0,
    val teacherName: String = "",
    val activeStudentsCount: Int = 0,
    val allocatedCoins: Double = 0.0
)
