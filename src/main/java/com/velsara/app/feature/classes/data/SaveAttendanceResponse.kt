/*
 * Serializable save result; any field left out defaults to success true, attendanceId 0, smsCount
 * 0.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveAttendanceResponse(val success: Boolean = true, val attendanceId: Int = 0, val smsCount: Int = 0)
