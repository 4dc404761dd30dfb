package com.velsara.app.feature.reports.ui

import com.velsara.app.feature.reports.data.FixedStaffSalaryRowDto
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.TeacherSalaryRowDto
import java.math.BigDecimal

/**
 * Must match the statusKey of the fixed preset below, the one entry with a 0 to 0 range.
 */
private const val FIXED_STATUS = "Fiks"

/**
 * Bounds are whole manat and inclusive. When min equals max, the status allows a single amount,
 * for example 40 to 40.
 */
private data class StatusPreset(
    val statusKey: String,
    val label: String,
    val minManat: Int,
    val maxManat: Int,
)

private val statusPresets = listOf(
    StatusPreset("Ussat", "Ussat mugallym (40 - 70 TMT)", minManat = 40, maxManat = 70),
    StatusPreset("Mugallym", "Mugallym (40 - 60 TMT)", minManat = 40, maxManat = 60),
    StatusPreset("Kömekçi", "Kömekçi mugallym (40 TMT)", minManat = 40, maxManat = 40),
    StatusPreset("Öwreniji", "Öwreniji mugallym (30 TMT)", minManat = 30, maxManat = 30),
    // Fixed salary: the amount is set directly, so no range applies
    StatusPreset("Fiks", "Fiks aýlyk (aýlyk hak bellenen)", minManat = 0, maxManat = 0),
)

// Payroll entry built from either a teacher row or a fixed-staff row.
private data class PayrollTarget(
    val staffId: String,
    val staffName: String,
    val isOfficial: Boolean,
    val recommendedNetPayManat: BigDecimal,
    val advanceDeduction: BigDecimal,
    val bonusAmount: BigDecimal,
    val notes: String,
    val paymentNotes: String,
)

/**
 * The bank card transfer amount serves as the recommended net pay. Null notes become empty
 * strings.
 */
private fun TeacherSalaryRowDto.payrollTarget() = PayrollTarget(
    staffId = teacherId,
    staffName = teacherName,
    isOfficial = isOfficial,
    recommendedNetPayManat = bankCardTransferAmount,
    advanceDeduction = advanceDeduction,
    bonusAmount = bonusAmount,
    notes = notes.orEmpty(),
    paymentNotes = paymentNotes.orEmpty(),
)

// Fixed staff are always treated as official.
private fun FixedStaffSalaryRowDto.payrollTarget() = PayrollTarget(
    staffId = userId,
    staffName = fullName,
    isOfficial = true,
    recommendedNetPayManat = bankCardTransferAmount,
    advanceDeduction = advanceDeduction,
    bonusAmount = bonusAmount,
    notes = notes.orEmpty(),
    paymentNotes = paymentNotes.orEmpty(),
)

/**
 * Teachers come first, then fixed staff. Nothing merges duplicates, so an id in both lists appears
 * twice.
 */
private fun SalaryReportDto.payrollTargets(): List<PayrollTarget> =
    teachers.map { it.payrollTarget() } + fixedStaff.map { it.payrollTarget() }
