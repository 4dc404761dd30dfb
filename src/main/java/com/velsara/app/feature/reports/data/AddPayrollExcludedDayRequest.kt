/*
 * Serializable request payload carrying a date or date range and a required description.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * date has no default, so callers must pass it, even as null.
 */
@Serializable
data class AddPayrollExcludedDayRequest(
    val date: String?,
    val startDate: String? = null,
    val endDate: String? = null,
    val description: String,
)
