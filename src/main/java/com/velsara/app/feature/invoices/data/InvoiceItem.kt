/*
 * Holds one invoice record as a kotlinx-serializable data class whose fields all have defaults, so
 * decoding succeeds when any key is absent.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null text, 0.0 amounts and false flags, so `{}` yields id 0 and both
 * canEdit and canDelete false.
 */
@Serializable
data class InvoiceItem(
    val id: Int = 0,
    val invoiceId: String? = null,
    val user: String? = null,
    val writerName: String? = null,
    val writerUsername: String? = null,
    val cashier: String? = null,
    val title: String? = null,
    val client: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val paidDate: String? = null,
    val total: Double = 0.0,
    val nagt: Double = 0.0,
    val bankKarty: Double = 0.0,
    val depozit: Double = 0.0,
    val printUrl: String? = null,
    val canEdit: Boolean = false,
    val canDelete: Boolean = false
)
