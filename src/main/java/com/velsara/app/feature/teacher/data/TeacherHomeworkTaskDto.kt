/*
 * Holds one homework task as a teacher sees it, decoded with kotlinx.serialization, with
 * submission tallies kept beside the per-student entries and attachments.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.ui.portal.HomeworkAttachmentDto
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key still decodes; kind then becomes "home" and
 * counters zero. Nothing here keeps total, handedIn or pending consistent with students.
 */
@Serializable
data class TeacherHomeworkTaskDto(
    val id: Int = 0,
    val kind: String = "home",
    val title: String = "",
    val text: String? = null,
    val givenAt: String? = null,
    val dueDate: String? = null,
    val dueDateIso: String? = null,
    val rewardDc: Int = 0,
    val teacherName: String? = null,
    val isMine: Boolean = false,
    val attachments: List<HomeworkAttachmentDto> = emptyList(),
    val total: Int = 0,
    val handedIn: Int = 0,
    val accepted: Int = 0,
    val reviewed: Int = 0,
    val pending: Int = 0,
    val students: List<TeacherHomeworkStudentDto> = emptyList(),
)
