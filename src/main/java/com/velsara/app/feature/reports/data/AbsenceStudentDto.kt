/*
 * Carries one student's absence-report data, decoded with kotlinx.serialization: contacts, class,
 * absence counts and SMS state.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so missing JSON keys decode to 0, empty text, null or false.
 */
@Serializable
data class AbsenceStudentDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val phone: String? = null,
    val parentPhone: String? = null,
    val parentName: String? = null,
    val classId: Int = 0,
    val className: String? = null,
    val teacherName: String? = null,
    val consecutiveAbsentLessons: Int = 0,
    val totalAbsences: Int = 0,
    val lastAbsentDate: String? = null,
    val readySmsText: String? = null,
    val lastSmsDate: String? = null,
    val smsSent: Boolean = false
)
