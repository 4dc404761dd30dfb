/*
 * Decodes an avatar-upload reply whose status and preview URL may come at the top level or inside
 * avatarRequest.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentUploadAvatarResponse(
    val success: Boolean = false,
    val status: String? = null,
    val message: String? = null,
    val pendingPreviewUrl: String? = null,
    val avatarRequest: StudentAvatarRequestDto? = null,
) {
    /**
     * The top-level value wins; the result is null only when both sources lack it.
     */
    val resolvedStatus: String?
        get() = status ?: avatarRequest?.status

    val resolvedPendingPreviewUrl: String?
        get() = pendingPreviewUrl ?: avatarRequest?.pendingPreviewUrl
}
