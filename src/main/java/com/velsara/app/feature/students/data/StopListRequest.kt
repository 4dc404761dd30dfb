/*
 * Kotlinx-serializable payload with a student ID, a nullable reason and an optional active flag
 * that defaults to null.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StopListRequest(
    val studentId: Int,
    val reason: String?,
    val isActive: Boolean? = null
)
