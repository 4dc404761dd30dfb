/*
 * Serializable invoice line; defaults let decoding succeed when fields are missing.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentInvoiceLineItemDto(
    val name: String = "",
    val quantity: Double = 0.0,
    val amount: Double = 0.0
)
