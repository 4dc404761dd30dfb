/*
 * Serializable premium balance payload, where balanceTmt falls back to 0.0 if the field is absent.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentPremiumBalanceDto(
    val balanceTmt: Double = 0.0
)
