/*
 * A serializable record pairing one student's two midterm grades and pass mark with class,
 * subject, teacher and SMS recipient details.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from decoded input become zero, empty, null, or a
 * pass mark of 60.
 */
@Serializable
data class StudentTryHarderDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val classId: Int = 0,
    val className: String? = null,
    val subjectName: String? = null,
    val teacherName: String? = null,
    val midterm1Grade: Int = 0,
    val midterm2Grade: Int = 0,
    val passMark: Int = 60,
    val requiredThirdGrade: Int = 0,
    val smsPhones: List<String> = emptyList(),
    val recipientName: String? = null,
)
