/*
 * Carries one student's row from a teacher's class list, decoded with kotlinx.serialization.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent.
 */
@Serializable
data class TeacherClassStudentDto(
    val studentId: Int = 0,
    val name: String = "",
    val firstName: String? = null,
    val dcoinBalance: Double = 0.0
)
