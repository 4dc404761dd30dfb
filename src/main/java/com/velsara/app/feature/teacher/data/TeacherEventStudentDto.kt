/*
 * Holds one student's registration row for an event, with attendance and dcoin fields, decoded
 * through kotlinx.serialization.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key decodes to 0, "", null or false instead of
 * failing.
 */
@Serializable
data class TeacherEventStudentDto(
    val registrationId: Int = 0,
    val studentId: Int = 0,
    val name: String = "",
    val className: String? = null,
    val status: String? = null,
    val attended: Boolean? = null,
    val markedBy: String? = null,
    val dcoinDone: Boolean = false,
    val dcoinAmount: Double? = null
)
