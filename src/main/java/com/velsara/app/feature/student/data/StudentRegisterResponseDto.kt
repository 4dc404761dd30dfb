/*
 * Serializable registration reply; any missing field falls back to false or null, so callers must
 * handle a null message or registration.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentRegisterResponseDto(
    val success: Boolean = false,
    val alreadyRegistered: Boolean = false,
    val message: String? = null,
    val registration: StudentRegistrationSummaryDto? = null
)
