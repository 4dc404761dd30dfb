package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/** The student's homework list; an absent key decodes as no items. */
@Serializable
data class StudentHomeworkResponseDto(
    val items: List<StudentHomeworkItemDto> = emptyList(),
)
