/*
 * Holds one class attendance sheet, with its students and the edit and attendance permission
 * flags, as a kotlinx.serialization data class.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits a key still decodes; a missing lessonCount
 * becomes 1, and a missing canEdit or canTakeAttendance becomes true.
 */
@Serializable
data class AttendanceSheetDto(
    val id: Int = 0,
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val teacherName: String? = null,
    val lessonCount: Int = 1,
    val date: String = "",
    val dateFormatted: String? = null,
    val canEdit: Boolean = true,
    val canEditDate: Boolean = false,
    val isPastDate: Boolean = false,
    val canTakeAttendance: Boolean = true,
    val permissionError: String? = null,
    val isSubstituteActive: Boolean = false,
    val substituteTeacherName: String? = null,
    val alreadyTaken: Boolean = false,
    val alreadyTakenMessage: String? = null,
    val students: List<AttendanceStudent> = emptyList(),
)
