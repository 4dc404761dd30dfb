package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: attended true, grade null, not a retake.
 */
@Serializable
data class ExamStudent(
    val id: Int = 0,
    val studentId: Int = 0,
    val userName: String = "",
    val attended: Boolean = true,
    val grade: Int? = null,
    val note: String = "",
    // Retake info
    val isRetake: Boolean = false,
    val originalGrade: Int? = null  // Original grade if this is a retake
)
