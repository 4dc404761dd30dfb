/*
 * Carries a student's names, an optional avatar URL and a list of StudentClassDto; every field has
 * a default, so absent keys still decode.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentClassesResponse(
    val studentName: String = "",
    val fullName: String = "",
    val avatarUrl: String? = null,
    val classes: List<StudentClassDto> = emptyList()
)
