/*
 * Serializable excluded-day record whose defaults let decoding fill in missing fields.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class ExcludedDay(
    val id: Int = 0,
    val date: String = "",
    val dateFormatted: String? = null,
    val reason: String? = null,
)
