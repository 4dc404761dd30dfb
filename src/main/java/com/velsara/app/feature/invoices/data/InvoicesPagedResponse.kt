/*
 * Holds one page of invoices with a total, decoding any missing field as zero or empty.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class InvoicesPagedResponse(
    val total: Int = 0,
    val items: List<InvoiceItem> = emptyList()
)
