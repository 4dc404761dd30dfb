/*
 * Carries a student password reset result; each field has a default, so keys absent from the
 * payload decode as false or null.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class ResetStudentPasswordResponse(
    val success: Boolean = false,
    val loginId: String? = null,
    val generatedPassword: String? = null,
    val smsSent: Boolean = false,
    val sentToPhone: String? = null,
    val smsWarning: String? = null,
    val message: String? = null
)
