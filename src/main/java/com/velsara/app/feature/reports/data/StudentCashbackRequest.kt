/*
 * Serializable request with one amount and reason for a list of student ids; no field has a
 * default, so every key is required.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentCashbackRequest(
    val studentIds: List<Int>,
    val amount: Double,
    val reason: String
)
