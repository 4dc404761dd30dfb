/*
 * Serializable request applying one action and amount to every listed student; no field has a
 * default.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class GiveDcoinRequest(
    val classId: Int,
    val studentIds: List<Int>,
    val action: String,
    val amount: Double,
    val reason: String,
    val operationId: String
)
