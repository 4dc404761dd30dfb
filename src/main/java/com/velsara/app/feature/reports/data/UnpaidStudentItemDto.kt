/*
 * Holds one report row pairing a student's class enrollment with its invoice and the expected,
 * invoiced, paid and remaining amounts.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decoding accepts input that omits any
 * key: missing numbers become zero, fullName becomes empty and the rest become null. Dates stay
 * unparsed strings.
 */
@Serializable
data class UnpaidStudentItemDto(
    val studentId: Int = 0,
    val classStudentId: Int = 0,
    val fullName: String = "",
    val phone: String? = null,
    val agreementNumber: String? = null,
    val documentDisplay: String? = null,
    val classId: Int = 0,
    val className: String? = null,
    val subjectName: String? = null,
    val stageName: String? = null,
    val branchName: String? = null,
    val teacherNames: String? = null,
    val invoiceId: Int? = null,
    val invoiceCode: String? = null,
    val invoiceDate: String? = null,
    val expectedAmount: Double = 0.0,
    val invoicedAmount: Double = 0.0,
    val paidAmount: Double = 0.0,
    val remainingDebt: Double = 0.0,
    val paymentStatus: String? = null,
    val lastPaymentDate: String? = null,
    val yearLeft: String? = null,
)
