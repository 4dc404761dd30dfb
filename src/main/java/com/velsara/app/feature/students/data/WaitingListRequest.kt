/*
 * Bundles an optional student id, name, phone, scheduling ids, week days and note into one
 * serializable payload.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so callers can set only the fields they have.
 */
@Serializable
data class WaitingListRequest(
    val studentId: Int? = null,
    val fullName: String? = null,
    val phone: String? = null,
    val subjectId: Int? = null,
    val shiftId: Int? = null,
    val branchId: Int? = null,
    val weekDays: String? = null,
    val note: String? = null
)
