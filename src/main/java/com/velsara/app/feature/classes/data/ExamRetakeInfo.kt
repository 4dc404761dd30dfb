/*
 * Serializable retake flag with earlier grade; defaults mean not a retake, no prior grade.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ExamRetakeInfo(
    val isRetake: Boolean = false,
    val originalGrade: Int? = null
)
