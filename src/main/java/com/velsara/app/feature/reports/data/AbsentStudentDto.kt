/*
 * Serializable record of one absent student in a report, holding contact phones, excuse and
 * consecutive-absence flags, and SMS status and texts.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field.
 */
@Serializable
data class AbsentStudentDto(
    val studentId: Int = 0,
    val name: String = "",
    val mobilePhone: String? = null,
    val phone2: String? = null,
    val parentName: String? = null,
    val notes: String? = null,
    val smsSent: Boolean = false,
    val smsPhones: List<String> = emptyList(),
    val isExcused: Boolean = false,
    val isConsecutive: Boolean = false,
    val smsText: String = "",
    val readySmsText: String = "",
)
