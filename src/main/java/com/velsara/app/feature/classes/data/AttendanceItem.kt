/*
 * Holds one attendance record for a class on a date, decoded from JSON with kotlinx.serialization,
 * with recorder details, counts and edit and delete flags.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object that lacks any of these keys still decodes,
 * taking zero, empty, false or null.
 */
@Serializable
data class AttendanceItem(
    val id: Int = 0,
    @SerialName("classId") val classId: Int = 0,
    @SerialName("date") val date: String = "",
    @SerialName("dateFormatted") val dateFormatted: String = "",
    @SerialName("teacherId") val teacherId: Int? = null,
    @SerialName("teacherName") val teacherName: String? = null,
    @SerialName("recorderRole") val recorderRole: String? = null,
    @SerialName("recorderLogin") val recorderLogin: String? = null,
    @SerialName("isPastDate") val isPastDate: Boolean = false,
    @SerialName("attendanceCount") val attendanceCount: Int = 0,
    @SerialName("totalStudents") val totalStudents: Int = 0,
    @SerialName("canEdit") val canEdit: Boolean = false,
    @SerialName("canDelete") val canDelete: Boolean = false
)
