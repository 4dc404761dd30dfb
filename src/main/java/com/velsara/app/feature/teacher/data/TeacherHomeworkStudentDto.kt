/*
 * Serializable record of one student's homework status, submission time and reward; defaults fill
 * any fields missing when decoding.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherHomeworkStudentDto(
    val studentId: Int = 0,
    val name: String = "",
    val status: String? = null,
    val submittedAt: String? = null,
    val rewardedDc: Int = 0,
)
