/*
 * Carries a transfer result: the amount, an operation id and optional parent and student balances.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the payload decode to false, zero or null.
 */
@Serializable
data class ParentPremiumTransferResponseDto(
    val success: Boolean = false,
    val repeated: Boolean = false,
    val operationId: String? = null,
    val amountTmt: Double = 0.0,
    val parentBalanceTmt: Double? = null,
    val studentBalanceTmt: Double? = null
)
