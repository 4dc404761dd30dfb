/*
 * Holds a success flag, an optional avatar URL and a message as serializable data.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * A missing success key decodes as false.
 */
@Serializable
data class TeacherAvatarResponse(
    val success: Boolean = false,
    val avatarUrl: String? = null,
    val message: String? = null
)
