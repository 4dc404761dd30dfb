/*
 * Serializable record of a timetable class; defaults let decoded input omit id or name.
 */
package com.velsara.app.feature.timetable.data

import kotlinx.serialization.Serializable

@Serializable
data class TimetableClass(
    val id: Int = 0,
    val name: String = "",
)
