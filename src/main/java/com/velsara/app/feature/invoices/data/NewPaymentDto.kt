/*
 * Serializable new payment whose fields have no defaults, so decoding needs every one.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class NewPaymentDto(
    val amount: Double,
    val paymentType: Int,
    val note: String
)
