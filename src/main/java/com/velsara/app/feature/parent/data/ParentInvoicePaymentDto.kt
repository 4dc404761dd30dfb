/*
 * Serializable invoice payment; each field has a default, so missing keys decode, and date, type
 * and note may be null.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentInvoicePaymentDto(
    val id: Int = 0,
    val date: String? = null,
    val amount: Double = 0.0,
    val paymentType: String? = null,
    val note: String? = null,
)
