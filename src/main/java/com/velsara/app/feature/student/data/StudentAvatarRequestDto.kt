/*
 * Serializable data holder with a default on every field, so input missing any key still decodes.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentAvatarRequestDto(
    val id: Int = 0,
    val status: String? = null,
    val createdAt: String? = null,
    val rejectionReason: String? = null,
    val pendingPreviewUrl: String? = null,
)
