/*
 * Serializable payload holding a teacher's status name, hourly rate bounds, official flag and
 * optional fixed-salary settings.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Both fixed-salary fields have defaults, so callers may omit them.
 */
@Serializable
data class UpdateTeacherStatusRequest(
    val teacherId: Int,
    val statusName: String,
    val minHourlyRate: Double,
    val maxHourlyRate: Double,
    val isOfficial: Boolean,
    val effectiveFrom: String,
    val isFixedSalary: Boolean = false,
    val fixedBaseSalary: Double? = null
)
