/*
 * Decodes one staff money entry: amount, income flag and an optional balance after it.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Absent JSON keys take the defaults.
 */
@Serializable
data class StaffPremiumItemDto(
    val at: String? = null,
    val type: String? = null,
    val item: String? = null,
    val machineId: String? = null,
    val amountTmt: Double = 0.0,
    val isIncome: Boolean = false,
    val balanceAfterTmt: Double? = null,
)
