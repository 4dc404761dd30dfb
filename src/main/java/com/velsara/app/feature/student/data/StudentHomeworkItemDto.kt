/*
 * Holds one student homework entry as a kotlinx-serializable record, and every property has a
 * default, so input that omits a field still decodes.
 */
package com.velsara.app.feature.student.data

import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import kotlinx.serialization.Serializable

/**
 * Omitted fields decode to kind "home", status "open", zero reward amounts, canSubmit false and no
 * attachments.
 */
@Serializable
data class StudentHomeworkItemDto(
    val id: Int = 0,
    val kind: String = "home",
    val className: String? = null,
    val subject: String? = null,
    val title: String = "",
    val text: String? = null,
    val teacherName: String? = null,
    val givenAt: String? = null,
    val dueDate: String? = null,
    val dueDateIso: String? = null,
    val rewardDc: Int = 0,
    val status: String = "open",
    val rewardedDc: Int = 0,
    val canSubmit: Boolean = false,
    val attachments: List<HomeworkAttachmentDto> = emptyList(),
)
