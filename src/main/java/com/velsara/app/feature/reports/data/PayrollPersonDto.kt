/*
 * Holds one person's payroll settings as a serializable record.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoded input may omit any field; missing rates become 40.0 and
 * 60.0.
 */
@Serializable
data class PayrollPersonDto(
    val userId: Int = 0,
    val name: String = "",
    val statusName: String? = null,
    val isFixedSalary: Boolean = false,
    val fixedBaseSalary: Double? = null,
    val minHourlyRate: Double = 40.0,
    val maxHourlyRate: Double = 60.0,
    val isOfficial: Boolean = true
)
