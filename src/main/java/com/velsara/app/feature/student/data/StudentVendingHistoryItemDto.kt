/*
 * One student vending history entry, decoded with kotlinx.serialization.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing fields fall back to null, zero, TMT or false instead of
 * failing decoding.
 */
@Serializable
data class StudentVendingHistoryItemDto(
    val at: String? = null,
    val type: String? = null,
    val item: String? = null,
    val machineId: String? = null,
    val amount: Double = 0.0,
    val currency: String = "TMT",
    val isIncome: Boolean = false
)
