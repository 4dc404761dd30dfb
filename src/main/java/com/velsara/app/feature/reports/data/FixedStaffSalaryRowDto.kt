/*
 * Holds one serializable row of per-user salary figures: base and calculated pay, transfer,
 * advance, bonus and net cash amounts, plus whether and when the row was paid.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills any absent key with it; a row missing
 * isBaseSalarySet reads as true, while a missing isPaid reads as false.
 */
@Serializable
data class FixedStaffSalaryRowDto(
    val userId: Int = 0,
    val fullName: String = "",
    val roleName: String? = null,
    val mobilePhone: String? = null,
    val baseMonthlySalary: Double = 0.0,
    val isBaseSalarySet: Boolean = true,
    val daysWorked: Int = 0,
    val calculatedSalary: Double = 0.0,
    val bankCardTransferAmount: Double = 0.0,
    val advanceDeduction: Double = 0.0,
    val bonusAmount: Double = 0.0,
    val netCashToPay: Double = 0.0,
    val notes: String? = null,
    val isPaid: Boolean = false,
    val paidAt: String? = null,
    val paidByName: String? = null,
    val paymentNotes: String? = null
)
