/*
 * Serializable data holder for a student's vending card status and lock state.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing keys decode as no card, unlocked.
 */
@Serializable
data class StudentVendingCardDto(
    val hasCard: Boolean = false,
    val cardToken: String? = null,
    val issuedAt: String? = null,
    val isLocked: Boolean = false,
    val lockedUntil: String? = null
)
