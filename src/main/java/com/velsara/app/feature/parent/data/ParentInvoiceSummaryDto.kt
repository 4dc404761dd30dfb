package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/** Totals over a child's invoices; absent keys decode as zero. */
@Serializable
data class ParentInvoiceSummaryDto(
    val total: Double = 0.0,
    val paidAmount: Double = 0.0,
    val remainingAmount: Double = 0.0,
)
