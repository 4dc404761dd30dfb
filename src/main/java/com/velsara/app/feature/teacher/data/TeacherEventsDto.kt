/*
 * Serializable holder for award and fine amounts, a dcoinEnabled flag and event items.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so input missing any of them still decodes.
 */
@Serializable
data class TeacherEventsDto(
    val award: Double = 10.0,
    val fine: Double = 5.0,
    val dcoinEnabled: Boolean = true,
    val items: List<TeacherEventDto> = emptyList(),
)
