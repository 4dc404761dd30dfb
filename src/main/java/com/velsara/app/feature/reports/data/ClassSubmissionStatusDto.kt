/*
 * Describes one class as a serializable record with JSON keys matching the property names: its
 * identifying labels, an isTaken flag, and optional present and total counts plus a time string.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes; absent counts stay
 * null rather than zero, so callers can tell missing data from a real zero.
 */
@Serializable
data class ClassSubmissionStatusDto(
    @SerialName("classId")        val classId: Int     = 0,
    @SerialName("className")      val className: String  = "",
    @SerialName("subjectName")    val subjectName: String? = null,
    @SerialName("shiftName")      val shiftName: String?   = null,
    @SerialName("classDays")      val classDays: String?   = null,
    @SerialName("teacherName")    val teacherName: String? = null,
    @SerialName("isTaken")        val isTaken: Boolean    = false,
    @SerialName("presentCount")   val presentCount: Int?  = null,
    @SerialName("totalStudents")  val totalStudents: Int? = null,
    @SerialName("timeTaken")      val timeTaken: String?   = null,
)
