/*
 * Serializable attendance entry for a date, with presence flags and lesson counts; defaults let
 * absent keys decode.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentAttendanceEntryDto(
    val date: String = "",
    val dateIso: String? = null,
    val status: String = "",
    val present: Boolean = false,
    val isExcused: Boolean = false,
    val lessonsPresent: Int = 0,
    val lessonsTotal: Int = 0
)
