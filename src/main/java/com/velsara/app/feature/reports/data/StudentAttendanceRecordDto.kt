/*
 * Holds one attendance entry decoded by kotlinx.serialization; every property has a default, so
 * absent JSON keys still decode.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentAttendanceRecordDto(
    val date: String? = null,
    val status: String? = null,
    val statusText: String? = null,
    val notes: String? = null,
    val isExcused: Boolean = false
)
