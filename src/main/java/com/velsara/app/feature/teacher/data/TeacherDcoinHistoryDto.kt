/*
 * Wraps dcoin history items for decoding; a missing items key becomes an empty list.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class TeacherDcoinHistoryDto(
    val items: List<TeacherDcoinHistoryItemDto> = emptyList()
)
