/*
 * Serializable record of one class's book distribution, with enrolment and book counts, a progress
 * percentage, status text and a nested list of per-student book statuses.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any field still decodes, with zero, an
 * empty string, an empty list or null in its place.
 */
@Serializable
data class ClassDistributionItemDto(
    val classId: Int = 0,
    val className: String = "",
    val teacherName: String? = null,
    val bookTitle: String? = null,
    val categoryName: String? = null,
    val totalEnrolled: Int = 0,
    val repeatingCount: Int = 0,
    val booksNeeded: Int = 0,
    val booksGiven: Int = 0,
    val booksPending: Int = 0,
    val progressPercentage: Double = 0.0,
    val statusText: String? = null,
    val students: List<StudentBookStatusDto> = emptyList(),
)
