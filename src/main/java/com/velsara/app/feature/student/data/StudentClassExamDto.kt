/*
 * Models one exam in a student's class as a record that kotlinx.serialization can read and write.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON with missing keys still decodes.
 */
@Serializable
data class StudentClassExamDto(
    val id: Int = 0,
    val title: String = "",
    val date: String? = null,
    val attended: Boolean? = null,
    val grade: Int? = null,
    val isRetake: Boolean = false,
)
