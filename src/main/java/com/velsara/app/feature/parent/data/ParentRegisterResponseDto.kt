/*
 * Holds the decoded reply to a parent registration request, with an optional registration summary.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing JSON key decodes as false or null instead of failing.
 */
@Serializable
data class ParentRegisterResponseDto(
    val success: Boolean = false,
    val alreadyRegistered: Boolean = false,
    val message: String? = null,
    val registration: ParentRegistrationSummaryDto? = null
)
