/*
 * Models one stage decoded from JSON; defaults let absent keys decode, and both dates may be null.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class CurrentNextStageDto(
    val id: Int = 0,
    val name: String = "",
    val role: String = "",
    val startDate: String? = null,
    val endDate: String? = null,
    val studentCount: Int = 0,
)
