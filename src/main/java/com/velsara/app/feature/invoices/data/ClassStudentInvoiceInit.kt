/*
 * Carries client, class, subject, price, date-range, title and deposit fields together as one
 * kotlinx-serializable value.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input lacking any field; for example, an
 * absent deposit becomes DepositInfo() and an absent isWorkingHours becomes true.
 */
@Serializable
data class ClassStudentInvoiceInit(
    val classStudentId: Int = 0,
    val classId: Int = 0,
    val className: String? = null,
    val clientId: Int = 0,
    val clientName: String = "",
    val subjectName: String? = null,
    val basePrice: Double = 0.0,
    val calculatedPrice: Double = 0.0,
    val defaultTitle: String? = null,
    val defaultItemName: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val isWorkingHours: Boolean = true,
    val canTransact: Boolean = true,
    val deposit: DepositInfo = DepositInfo(),
)
