/*
 * Plain serializable record of a deposit's total, used and remaining amounts, plus a disabled
 * flag.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any of them.
 */
@Serializable
data class DepositInfo (
    val id: Int = 0,
    val remainingAmount: Double = 0.0,
    val depositAmount: Double = 0.0,
    val usedAmount: Double = 0.0,
    val disabled: Boolean = false
)
