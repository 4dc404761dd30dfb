/*
 * Carries an invoice count and summed amount totals as a serializable data class.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property defaults to zero, so kotlinx.serialization treats each key as optional and
 * decodes a missing one as zero.
 */
@Serializable
data class DailyInvoiceSummaryDto(
    val invoiceCount: Int = 0,
    val totalGrossAmount: Double = 0.0,
    val totalDiscountAmount: Double = 0.0,
    val totalInvoiceAmount: Double = 0.0,
    val totalPaidAmount: Double = 0.0,
    val totalCashAmount: Double = 0.0,
    val totalBankCardAmount: Double = 0.0,
    val totalDepositAmount: Double = 0.0,
    val totalRemainingAmount: Double = 0.0
)
