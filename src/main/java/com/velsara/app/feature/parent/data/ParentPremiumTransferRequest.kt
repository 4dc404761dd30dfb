/*
 * Serializable transfer request whose three fields have no defaults, so every one is required.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentPremiumTransferRequest(
    val studentId: Int,
    val amountTmt: Double,
    val operationId: String
)
