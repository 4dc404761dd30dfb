package com.velsara.app.feature.teacher.data

import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import kotlinx.serialization.Serializable

/**
 * Teacher homework attachments response.
 *
 * Reuses [HomeworkAttachmentDto] from `core-ui`.
 */
@Serializable
data class HomeworkAttachmentsResponse(
    val success: Boolean = false,
    val message: String? = null,
    val attachments: List<HomeworkAttachmentDto> = emptyList(),
)
