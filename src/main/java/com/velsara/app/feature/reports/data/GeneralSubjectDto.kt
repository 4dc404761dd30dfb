/*
 * Serializable per-subject student and class counts; defaults let input with missing keys still
 * decode.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class GeneralSubjectDto(
    val subjectId: Int = 0,
    val subjectName: String = "",
    val studentCount: Int = 0,
    val classCount: Int = 0
)
