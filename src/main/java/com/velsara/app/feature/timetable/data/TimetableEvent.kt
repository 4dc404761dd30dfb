package com.velsara.app.feature.timetable.data

import kotlinx.serialization.Serializable

/**
 * One lesson of the timetable; [start] and [end] are ISO date-times. The id is unique in a list,
 * as the screen keys its rows by it.
 */
@Serializable
data class TimetableEvent(
    val id: Int = 0,
    val title: String = "",
    val room: String? = null,
    val start: String = "",
    val end: String = "",
)
