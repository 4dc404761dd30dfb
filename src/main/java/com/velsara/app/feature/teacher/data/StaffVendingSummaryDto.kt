/*
 * Carries a staff account's premium balance and item history as serializable data.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null, zero or an empty list.
 */
@Serializable
data class StaffVendingSummaryDto(
    val accountId: String? = null,
    val fullName: String? = null,
    val premiumBalanceTmt: Double = 0.0,
    val history: List<StaffPremiumItemDto> = emptyList()
)
