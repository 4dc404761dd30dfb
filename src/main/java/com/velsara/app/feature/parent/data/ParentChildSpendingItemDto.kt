/*
 * Carries one child's spending or income entry as a serializable data record.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input with absent keys, and the nullable ones
 * then stay null.
 */
@Serializable
data class ParentChildSpendingItemDto(
    val at: String? = null,
    val source: String = "",
    val type: String? = null,
    val item: String? = null,
    val machineId: String? = null,
    val amount: Double = 0.0,
    val currency: String = "",
    val isIncome: Boolean = false,
    val balanceAfter: Double? = null
)
