/*
 * Holds one teacher class group as decoded by kotlinx.serialization, with dates and times kept as
 * raw strings.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing keys still decodes: for example, absent
 * isActive reads as true and absent classId as 0.
 */
@Serializable
data class TeacherGroupDto(
    val classId: Int = 0,
    val name: String = "",
    val subject: String? = null,
    val category: String? = null,
    val stageName: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val days: List<Int> = emptyList(),
    val time: String? = null,
    val endTime: String? = null,
    val room: String? = null,
    val studentsCount: Int = 0,
    val isActive: Boolean = true,
    val pendingHomework: Int = 0,
) {
    /** The group's name, as the study screen's card labels it. */
    val group: String get() = name

    /** The group's dates, "start – end"; empty when neither is known. */
    val studyPeriod: String get() = listOfNotNull(startDate, endDate).joinToString(" – ")
}
