/*
 * Holds current and new password strings; both are required when decoding, with no defaults.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String,
)
