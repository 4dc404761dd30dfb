/*
 * Carries one invoice row of a daily report, decoded from JSON by kotlinx.serialization, with its
 * amounts and payment split.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes to 0, 0.0 or null instead
 * of failing.
 */
@Serializable
data class DailyInvoiceItemDto(
    val id: Int = 0,
    val invoiceId: String? = null,
    val date: String? = null,
    val clientName: String? = null,
    val title: String? = null,
    val cashier: String? = null,
    val status: String? = null,
    val grossAmount: Double = 0.0,
    val discountAmount: Double = 0.0,
    val totalAmount: Double = 0.0,
    val paidAmount: Double = 0.0,
    val cashAmount: Double = 0.0,
    val bankCardAmount: Double = 0.0,
    val depositAmount: Double = 0.0,
    val remainingAmount: Double = 0.0,
    val note: String? = null
)
