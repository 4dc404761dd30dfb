/*
 * Holds one student's progression record as a serializable data object: grade, current and next
 * class, outcome, pass mark and contact phones.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode JSON that omits a key:
 * passMark becomes 60, smsPhones becomes an empty list, and the nullable fields become null.
 */
@Serializable
data class StudentProgressionItemDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val phone: String? = null,
    val currentClassId: Int = 0,
    val currentClassName: String? = null,
    val finalOrAverageGrade: Double = 0.0,
    val statusInNextStage: String? = null,
    val nextClassName: String? = null,
    val outcome: String? = null,
    val nextClassId: Int? = null,
    val subjectName: String? = null,
    val teacherName: String? = null,
    val passMark: Int = 60,
    val hasRetake: Boolean = false,
    val smsPhones: List<String> = emptyList()
)
