/*
 * Holds one invoice for the parent feature, decoded by kotlinx.serialization, with totals,
 * optional status text and nested line items and payments.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing JSON key decodes to zero, empty or null instead of
 * failing.
 */
@Serializable
data class ParentInvoiceDto(
    val id: Int = 0,
    val invoiceId: String = "",
    val title: String = "",
    val date: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val total: Double = 0.0,
    val paidAmount: Double = 0.0,
    val remainingAmount: Double = 0.0,
    val items: List<ParentInvoiceLineItemDto> = emptyList(),
    val payments: List<ParentInvoicePaymentDto> = emptyList(),
)
