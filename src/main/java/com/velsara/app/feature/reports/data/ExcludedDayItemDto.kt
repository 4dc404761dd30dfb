/*
 * Holds one excluded day; every field defaults, so payloads omitting any key still decode.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class ExcludedDayItemDto(
    val id: Int = 0,
    val date: String? = null,
    val reason: String? = null
)
