/*
 * Holds one class record for kotlinx.serialization: its name, stage, shift, branch, room, subject,
 * weekdays text, start and end dates in two string fields each, up to four teacher roles with
 * names and ids, substitute dates, and linked preceding and sequel classes.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any key. An absent teacher id
 * reads as 0, an absent text field as null, and an absent tracksBooks as true.
 */
@Serializable
data class ClassInfoDto(
    val id: Int = 0,
    val name: String = "",
    val stageName: String? = null,
    val shiftName: String? = null,
    val branchName: String? = null,
    val roomName: String? = null,
    val subjectName: String? = null,
    val weekdaysText: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val startDateIso: String? = null,
    val endDateIso: String? = null,
    val mainTeacherName: String? = null,
    val mainTeacherId: Int = 0,
    val secondMainTeacherName: String? = null,
    val secondMainTeacherId: Int = 0,
    val supportingTeacherName: String? = null,
    val supportingTeacherId: Int = 0,
    val substituteTeacherName: String? = null,
    val substituteTeacherId: Int = 0,
    val substituteStartDate: String? = null,
    val substituteEndDate: String? = null,
    val precedingClass: IdName? = null,
    val precedingClasses: List<IdName> = emptyList(),
    val sequelClasses: List<IdName> = emptyList(),
    val tracksBooks: Boolean = true,
)
