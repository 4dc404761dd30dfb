/*
 * Serializable summary of one class: id, name, optional subject and student count.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherClassSummaryDto(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val studentCount: Int = 0
)
