/*
 * Serializable per-date absence summary where every field has a default, so missing JSON keys
 * decode to null, zero or empty.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class AbsentByDateDto(
    val date: String? = null,
    val takenClassCount: Int = 0,
    val absentCount: Int = 0,
    val classes: List<AbsentClassDto> = emptyList()
)
