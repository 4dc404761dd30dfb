/*
 * Exam details and the exam's student list, in a form that kotlinx.serialization can decode.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that leaves out a key still decodes: a missing canEdit
 * becomes true and a missing isLocked becomes false.
 */
@Serializable
data class ExamDetailDto(
    val id: Int = 0,
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val title: String = "",
    val date: String = "",
    val dateFormatted: String? = null,
    val teacherName: String? = null,
    val isLocked: Boolean = false,
    val canEdit: Boolean = true,
    val students: List<ExamStudent> = emptyList(),
)
