/*
 * Serializable summary of one enrolled class; JSON keys left out take the defaults, and subject,
 * shift and teacher names may be null.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class EnrolledClassBriefDto(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val shiftName: String? = null,
    val teacherName: String? = null
)
