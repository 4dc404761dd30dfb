/*
 * Serializable deposit preview figures; every property has a default, so decoding accepts input
 * with missing keys.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class DepositPreview(
    val depositAmount: Double = 0.0,
    val totalWorkingDays: Int = 0,
    val daysToRemove: Int = 0,
    val excludedInRange: Int = 0,
    val totalPaid: Double = 0.0,
    val total: Double = 0.0,
    val message: String? = null,
)
