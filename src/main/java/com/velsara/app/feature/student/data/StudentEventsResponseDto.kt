/*
 * Serializable response wrapper carrying a list of student event items.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * An absent items key decodes as an empty list.
 */
@Serializable
data class StudentEventsResponseDto(
    val items: List<StudentEventItemDto> = emptyList(),
)
