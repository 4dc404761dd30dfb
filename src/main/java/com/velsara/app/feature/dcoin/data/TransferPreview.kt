/*
 * Carries seven Double amounts about a transfer between a sender and a recipient, as a
 * kotlinx-serializable value.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that lacks a field succeeds and leaves that amount
 * at zero.
 */
@Serializable
data class TransferPreview(
    val amountToSend: Double = 0.0,
    val recipientDeficitBefore: Double = 0.0,
    val coinsToDeficit: Double = 0.0,
    val coinsToSpendable: Double = 0.0,
    val coinsAbsorbed: Double = 0.0,
    val senderSpendableBalanceAfter: Double = 0.0,
    val recipientTotalBalanceAfter: Double = 0.0
)
