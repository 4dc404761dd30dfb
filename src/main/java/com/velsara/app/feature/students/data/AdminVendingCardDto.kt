/*
 * Carries a student's vending card status for serialization, keeping timestamps as unparsed
 * strings.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to defaults: no card, unlocked, zero failed attempts.
 */
@Serializable
data class AdminVendingCardDto(
    val studentId: Int = 0,
    val hasCard: Boolean = false,
    val cardToken: String? = null,
    val failedPinAttempts: Int = 0,
    val isLocked: Boolean = false,
    val lockedUntil: String? = null,
    val issuedAt: String? = null
)
