/*
 * Describes one student class record decoded by kotlinx.serialization, keeping dates as raw
 * strings.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent keys.
 */
@Serializable
data class StudentClassDto(
    val id: Int = 0,
    val classStudentId: Int = 0,
    val name: String = "",
    val subject: String? = null,
    val category: String? = null,
    val studentsCount: Int = 0,
    val agreementNumber: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val isActive: Boolean = false
)
