/*
 * Carries one student's identity, contact, enrollment and payment details as a
 * kotlinx.serialization value.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a field is missing: text fields
 * become empty or null, counts zero, totalPaid 0.0 and isActive false.
 */
@Serializable
data class DuplicateStudentItemDto(
    val studentId: Int = 0,
    val fullName: String = "",
    val mobilePhone: String? = null,
    val phone: String? = null,
    val parentName: String? = null,
    val parentPhone: String? = null,
    val documentNumber: String? = null,
    val birthDate: String? = null,
    val createdDate: String? = null,
    val enrolledClassesCount: Int = 0,
    val classNames: List<String> = emptyList(),
    val invoiceCount: Int = 0,
    val totalPaid: Double = 0.0,
    val isActive: Boolean = false
)
