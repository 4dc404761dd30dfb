/*
 * Serializable payload of a teacher id, a Double amount and a reason.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class AllocateRequest(
    val teacherId: Int,
    val amount: Double,
    val reason: String,
)
