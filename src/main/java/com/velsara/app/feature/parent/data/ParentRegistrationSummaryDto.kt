package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Defaults let absent JSON keys decode as 0 or null instead of failing.
 */
@Serializable
data class ParentRegistrationSummaryDto(
    val id: Int = 0,
    val status: String? = null,
    val createdAt: String? = null,
    val eventTitle: String? = null
)
