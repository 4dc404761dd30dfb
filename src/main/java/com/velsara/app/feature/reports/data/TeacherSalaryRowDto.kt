/*
 * Holds one teacher's salary report row as a kotlinx.serialization data class, grouping status
 * rates, per-class details, earnings, deductions and additions, final totals and payment state.
 * The class computes nothing, so grossSalary and netCashToPay hold whatever values were decoded or
 * passed in.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding a payload that lacks a key falls back to it: zero for
 * numbers, false for flags, an empty classes list and null for optional texts such as paidAt.
 */
@Serializable
data class TeacherSalaryRowDto(
    val teacherId: Int = 0,
    val teacherName: String = "",
    val mobilePhone: String? = null,
    val branchName: String? = null,
    val statusName: String? = null,
    val statusMinRate: Double = 0.0,
    val statusMaxRate: Double = 0.0,
    val isOfficial: Boolean = false,
    val officialStatusText: String? = null,
    val totalActiveClasses: Int = 0,
    val classes: List<TeacherClassSalaryDetailDto> = emptyList(),
    // Earnings
    val regularHoursWorked: Double = 0.0,
    val averageHourlyRate: Double = 0.0,
    val baseTeachingEarnings: Double = 0.0,
    val substitutedHoursGiven: Int = 0,
    val substitutionBonusEarnings: Double = 0.0,
    val absentHoursSubstitutedByOther: Int = 0,
    val absentHoursDeduction: Double = 0.0,
    // Deductions & Additions
    val bankCardTransferAmount: Double = 0.0,
    val advanceDeduction: Double = 0.0,
    val bonusAmount: Double = 0.0,
    val notes: String? = null,
    // Final Result
    val grossSalary: Double = 0.0,
    val netCashToPay: Double = 0.0,
    // Payment
    val isPaid: Boolean = false,
    val paidAt: String? = null,
    val paidByName: String? = null,
    val paymentNotes: String? = null
)
