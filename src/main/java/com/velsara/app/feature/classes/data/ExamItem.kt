/*
 * Holds one exam's details for a class in a form that kotlinx.serialization can encode and decode.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the input decodes to zero, an empty string,
 * false or null.
 */
@Serializable
data class ExamItem(
    val id: Int = 0,
    val classId: Int = 0,
    val title: String = "",
    val date: String = "",
    val dateFormatted: String = "",
    val teacherName: String? = null,
    val totalGrades: Int = 0,
    val attendedCount: Int = 0,
    val averageGrade: Double? = null,
    val hoursElapsed: Double = 0.0,
    val isLocked: Boolean = false,
    val canEdit: Boolean = false
)
