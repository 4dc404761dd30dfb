/*
 * Holds one student's coin and homework figures as a serializable value, and every field has a
 * default so missing keys still decode.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * Only lastUpdated and daysSinceAttendance default to null, so their absence stays distinct from
 * zero.
 */
@Serializable
data class DcoinStudent(
    val id: Int = 0,
    val fullName: String = "",
    val balance: Double = 0.0,
    val depositBalance: Double = 0.0,
    val depositDeficit: Double = 0.0,
    val spendableBalance: Double = 0.0,
    val lifetimeEarned: Double = 0.0,
    val lastUpdated: String? = null,
    val daysSinceAttendance: Int? = null,
    val homeworkCompleted: Int = 0,
    val homeworkAssigned: Int = 0,
)
