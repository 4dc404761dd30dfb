/*
 * Serializable data pairing a class ID with optional start and end date strings.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Both dates default to null, so callers may omit them.
 */
@Serializable
data class StudentEnrollRequest(
    val classId: Int,
    val startDate: String? = null,
    val endDate: String? = null,
)
