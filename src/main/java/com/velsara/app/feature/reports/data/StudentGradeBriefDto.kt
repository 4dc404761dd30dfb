package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/** Нэг сурагчид зориулсан тайлан + СМС-д ашиглах мэдээлэл. */
@Serializable
data class StudentGradeBriefDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val classId: Int = 0,
    val className: String? = null,
    val examTitle: String? = null,
    val grade: Int = 0,
    val average: Double? = null,
    val subjectName: String? = null,
    val phone: String? = null,
    val smsPhones: List<String> = emptyList(),
)
