package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Monthly payroll report including per-teacher and per-fixed-staff detail.
 */
@Serializable
data class SalaryReportDto(
    val year: Int = 0,
    val month: Int = 0,
    val monthLabel: String? = null,
    val totalCalendarDays: Int = 0,
    val excludedHolidaysCount: Int = 0,
    val excludedDays: List<ExcludedDayItemDto> = emptyList(),
    // Teachers
    val totalTeachersPayroll: Double = 0.0,
    val totalTeachersBankCard: Double = 0.0,
    val totalTeachersCash: Double = 0.0,
    val teachers: List<TeacherSalaryRowDto> = emptyList(),
    // Fixed staff
    val totalStaffPayroll: Double = 0.0,
    val totalStaffBankCard: Double = 0.0,
    val totalStaffCash: Double = 0.0,
    val fixedStaff: List<FixedStaffSalaryRowDto> = emptyList(),
)
