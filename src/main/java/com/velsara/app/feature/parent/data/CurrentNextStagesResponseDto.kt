/*
 * Wraps the stage list; a missing stages key decodes as an empty list.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class CurrentNextStagesResponseDto(
    val stages: List<CurrentNextStageDto> = emptyList(),
)
