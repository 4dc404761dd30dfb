/*
 * Holds one student's two midterm grades with a delta, class and subject details, and the phone
 * list and recipient name, as a serializable data record.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any key;
 * absent grades and delta become 0, absent smsPhones an empty list.
 */
@Serializable
data class StudentMidtermDeltaDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val classId: Int = 0,
    val className: String? = null,
    val teacherName: String? = null,
    val midterm1Grade: Int = 0,
    val midterm2Grade: Int = 0,
    val delta: Int = 0,
    val changeType: String? = null,
    val subjectName: String? = null,
    val smsPhones: List<String> = emptyList(),
    val recipientName: String? = null
)
