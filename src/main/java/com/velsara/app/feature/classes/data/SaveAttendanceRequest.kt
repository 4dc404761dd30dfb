/*
 * Serializable request pairing an attendance date string with a list of SaveAttendanceStudent
 * entries.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveAttendanceRequest(
    val date: String,
    val students: List<SaveAttendanceStudent>
)
