/*
 * One premium history entry, decoded from JSON by kotlinx.serialization.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: amount 0.0, income false, others null.
 */
@Serializable
data class ParentPremiumHistoryItemDto(
    val at: String? = null,
    val type: String? = null,
    val item: String? = null,
    val machineId: String? = null,
    val amountTmt: Double = 0.0,
    val isIncome: Boolean = false,
    val balanceAfterTmt: Double? = null
)
