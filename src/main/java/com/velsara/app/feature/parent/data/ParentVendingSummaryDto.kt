/*
 * Serializable vending account summary; every field may be omitted on decode, falling back to
 * null, 0.0 or an empty history.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentVendingSummaryDto(
    val accountId: String? = null,
    val fullName: String? = null,
    val premiumBalanceTmt: Double = 0.0,
    val updatedAt: String? = null,
    val history: List<ParentPremiumHistoryItemDto> = emptyList(),
)
