/*
 * Holds the reply to a parent avatar request. Absent JSON keys decode as success false and null
 * strings.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentAvatarResponse(
    val success: Boolean = false,
    val avatarUrl: String? = null,
    val message: String? = null
)
