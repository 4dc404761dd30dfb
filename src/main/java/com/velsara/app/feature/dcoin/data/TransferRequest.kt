/*
 * Serializable transfer payload with sender and recipient student ids, an amount and an optional
 * reason.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class TransferRequest(
    val senderStudentId: Int,
    val recipientStudentId: Int,
    val amount: Double,
    val reason: String = "",
)
