/*
 * Decodes the children and items lists together; a missing key gives an empty list instead of a
 * decoding error.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentEventsResponseDto(
    val children: List<ParentChildRefDto> = emptyList(),
    val items: List<ParentEventItemDto> = emptyList(),
)
