/*
 * Holds the current and new password together as one kotlinx-serializable value.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String
)
