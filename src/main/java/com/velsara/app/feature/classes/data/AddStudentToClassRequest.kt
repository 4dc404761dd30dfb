/*
 * Serializable body adding a student by id, with optional start and end dates.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class AddStudentToClassRequest(
    val studentId: Int,
    val startDate: String? = null,
    val endDate: String? = null
)
