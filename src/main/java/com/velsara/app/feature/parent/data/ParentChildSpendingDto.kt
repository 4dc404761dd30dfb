/*
 * Serializable spending summary for one child, with coins, balance and item list.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Here studentId is an Int, but ParentChildRefDto holds it as a String.
 */
@Serializable
data class ParentChildSpendingDto(
    val studentId: Int = 0,
    val fullName: String? = null,
    val coins: Int = 0,
    val premiumBalanceTmt: Double = 0.0,
    val items: List<ParentChildSpendingItemDto> = emptyList()
)
