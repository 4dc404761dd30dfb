/*
 * Holds one entry of a teacher's Dcoin history, decoded with kotlinx.serialization.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys absent from the input decode as 0, 0.0 or null instead of
 * failing.
 */
@Serializable
data class TeacherDcoinHistoryItemDto(
    val id: Long = 0,
    val at: String? = null,
    val type: String? = null,
    val amount: Double = 0.0,
    val studentName: String? = null,
    val className: String? = null,
    val reason: String? = null,
    val teacherBalanceAfter: Double? = null
)
