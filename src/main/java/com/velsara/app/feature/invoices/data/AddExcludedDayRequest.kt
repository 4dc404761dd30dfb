/*
 * Serializable payload with an optional single date or date range, and a required description.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class AddExcludedDayRequest(
    val date: String?,
    val startDate: String?,
    val endDate: String?,
    val description: String,
)
