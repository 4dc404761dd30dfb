/*
 * Carries one child's summary as a flat serializable record of identity, profile, counts and
 * balances.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding input that omits any key still succeeds, leaving zero,
 * empty or null.
 */
@Serializable
data class ParentChildSummaryDto(
    val id: Int = 0,
    val studentId: String = "",
    val fullName: String = "",
    val firstName: String? = null,
    val lastName: String? = null,
    val birthDate: String? = null,
    val school: String? = null,
    val avatarUrl: String? = null,
    val dcoinBalance: Double = 0.0,
    val activeClassesCount: Int = 0,
    val unpaidInvoicesCount: Int = 0,
    val totalRemainingBalance: Double = 0.0,
    val stage19AverageGrade: Double? = null,
    val stage19AttendanceRate: Int? = null
)
