/*
 * Serializable payload pairing one student id with an attendance flag, which may be null.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class EventAttendanceRequest(
    val studentId: Int,
    val attended: Boolean?
)
