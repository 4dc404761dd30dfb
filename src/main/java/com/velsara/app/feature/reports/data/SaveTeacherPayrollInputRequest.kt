/*
 * Holds one teacher's payroll amounts, notes and payment status for a given year and month,
 * serializable with kotlinx.serialization.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * isPaid and paymentNotes have defaults, so callers and decoded input may leave them out.
 */
@Serializable
data class SaveTeacherPayrollInputRequest(
    val teacherId: Int,
    val year: Int,
    val month: Int,
    val bankCardAmount: Double,
    val advanceAmount: Double,
    val bonusAmount: Double,
    val notes: String,
    val isPaid: Boolean? = null,
    val paymentNotes: String = ""
)
