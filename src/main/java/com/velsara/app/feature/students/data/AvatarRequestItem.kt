/*
 * Holds one student's avatar change request as a kotlinx-serializable record, pairing the current
 * avatar with a pending preview and its review outcome.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field yields zero, an empty string
 * or null instead of throwing.
 */
@Serializable
data class AvatarRequestItem(
    val id: Int = 0,
    val studentId: Int = 0,
    val studentName: String = "",
    val mobilePhone: String? = null,
    val currentAvatarUrl: String? = null,
    val pendingPreviewUrl: String? = null,
    val status: String = "",
    val rejectionReason: String? = null,
    val createdAt: String? = null,
    val reviewedAt: String? = null,
    val reviewedByName: String? = null,
)
