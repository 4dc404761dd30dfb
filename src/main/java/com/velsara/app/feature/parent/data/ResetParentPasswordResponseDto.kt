/*
 * Holds the decoded reply to a parent password reset; every field has a default, so JSON missing
 * any key still decodes.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ResetParentPasswordResponseDto(
    val success: Boolean = false,
    val loginId: String? = null,
    val generatedPassword: String? = null,
    val smsSent: Boolean = false,
    val sentToPhone: String? = null,
    val smsWarning: String? = null,
    val message: String? = null
)
