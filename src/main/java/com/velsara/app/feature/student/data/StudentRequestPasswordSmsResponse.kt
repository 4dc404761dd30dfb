/*
 * Decodes a password-SMS reply; any field missing from the JSON decodes as false, zero or null.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentRequestPasswordSmsResponse(
    val success: Boolean = false,
    val studentCount: Int = 0,
    val message: String? = null,
)
