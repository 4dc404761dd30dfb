package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Summary counts and amounts for unpaid students.
 */
@Serializable
data class UnpaidStudentsSummaryDto(
    val totalStudentsCount: Int = 0,
    val totalDebtAmount: Double = 0.0,
    val totalInvoicedAmount: Double = 0.0,
    val totalPaidAmount: Double = 0.0,
    val unpaidCount: Int = 0,
    val partialCount: Int = 0,
    val noInvoiceCount: Int = 0
)
