/*
 * Holds one invoice's details for kotlinx.serialization decoding: identity, writer, two tax name
 * and rate pairs, amounts, status, item, class and date fields, permission flags, a deposit and a
 * payment list.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so each counts as optional and an absent JSON key decodes to that
 * default. Absent flags therefore leave canEditTerms, isWorkingHours and canTransact true, but
 * canEdit, isPastCutoff and canAdmin false.
 */
@Serializable
data class InvoiceDetailDto(
    val id: Int = 0,
    val invoiceId: String? = null,
    val title: String = "",
    val clientId: Int = 0,
    val clientName: String = "",
    val writerId: Int = 0,
    val writerName: String? = null,
    val writerUsername: String? = null,
    val writerEmail: String? = null,
    val createdAt: String? = null,

    val taxName1: String = "",
    val taxRate1: Double = 0.0,
    val taxName2: String = "",
    val taxRate2: Double = 0.0,

    val priceBeforeTax: Double = 0.0,
    val total: Double = 0.0,

    val status: String = "",
    val statusText: String = "",

    val itemName: String = "",
    val classId: Int = 0,
    val className: String? = null,
    val classStudentId: Int = 0,
    val startDate: String? = null,
    val endDate: String? = null,

    val canEdit: Boolean = false,
    val canEditTerms: Boolean = true,
    val isPastCutoff: Boolean = false,
    val isWorkingHours: Boolean = true,
    val canTransact: Boolean = true,
    val canAdmin: Boolean = false,

    val deposit: DepositInfo = DepositInfo(),
    val payments: List<PaymentDto> = emptyList(),
)
