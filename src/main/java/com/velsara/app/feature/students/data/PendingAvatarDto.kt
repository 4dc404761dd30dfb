/*
 * Serializable pending-avatar record; fields missing from decoded data fall back to 0 or null.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class PendingAvatarDto(
    val id: Int = 0,
    val createdAt: String? = null,
    val previewUrl: String? = null
)
