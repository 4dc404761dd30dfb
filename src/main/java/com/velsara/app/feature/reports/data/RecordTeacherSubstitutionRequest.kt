/*
 * Serializable request that records one substitution: the absent and substitute teachers, the
 * class, the date, the hours, the hourly rate and the reason.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class RecordTeacherSubstitutionRequest(
    val absentTeacherId: Int,
    val substituteTeacherId: Int,
    val classId: Int,
    val date: String,
    val hours: Double,
    val ratePerHour: Double,
    val reason: String
)
