/*
 * Serializable password-reset options; by default no new password is given, while generateRandom
 * and sendSms are both true.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class ResetStudentPasswordRequest(
    val newPassword: String? = null,
    val generateRandom: Boolean = true,
    val sendSms: Boolean = true
)
