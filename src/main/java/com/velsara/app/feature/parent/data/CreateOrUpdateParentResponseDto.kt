/*
 * Carries the decoded result of creating or updating a parent, including login details, SMS
 * delivery status and the child count.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent JSON field decodes as false, zero or null instead of
 * failing.
 */
@Serializable
data class CreateOrUpdateParentResponseDto(
    val success: Boolean = false,
    val id: Int = 0,
    val loginId: String? = null,
    val fullName: String? = null,
    val phone: String? = null,
    val generatedPassword: String? = null,
    val smsSent: Boolean = false,
    val sentToPhone: String? = null,
    val smsWarning: String? = null,
    val childrenCount: Int = 0,
    val message: String? = null
)
