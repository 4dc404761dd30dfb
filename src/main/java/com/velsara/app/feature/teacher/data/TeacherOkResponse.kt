/*
 * Decoded result of a teacher request; absent JSON keys fall back to false or null.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherOkResponse(
    val success: Boolean = false,
    val message: String? = null,
    val registered: Boolean? = null,
    val id: Int? = null,
)
