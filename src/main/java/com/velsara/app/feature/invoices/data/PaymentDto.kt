package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

/**
 * All fields have defaults, so missing keys still decode; an absent paymentType means cash.
 */
@Serializable
data class PaymentDto(
    val id: Int = 0,
    val amount: Double = 0.0,
    val paymentType: Int = 1,            // See PaymentTypes: 1=Cash, 2=Credit Card, 3=Bank Account, 4=Deposit
    val paymentTypeName: String? = null,
    val note: String? = null,
    val crDateTime: String? = null,
    val canDelete: Boolean = true,
)
