/*
 * Holds one waiting-list entry as a serializable record with nullable student, subject, shift and
 * branch details.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing keys still decodes, giving null, 0 or false.
 */
@Serializable
data class WaitingListItem(
    val id: Int = 0,
    val studentId: Int? = null,
    val fullName: String? = null,
    val phone: String? = null,
    val age: Int? = null,
    val subjectId: Int? = null,
    val subjectName: String? = null,
    val shiftId: Int? = null,
    val shiftName: String? = null,
    val branchId: Int? = null,
    val branchName: String? = null,
    val weekDays: String? = null,
    val note: String? = null,
    val createdAt: String? = null,
    val waitingDays: Int = 0,
    val stopListed: Boolean = false
)
