/*
 * Serializable deposit and cashback amounts, each defaulting to zero when missing from input.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class AmountResponse(
    val depositAmount: Double = 0.0,
    val cashbackAmount: Double = 0.0,
)
