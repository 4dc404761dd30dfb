/*
 * Serializable body carrying a list of stage ids; a missing list decodes as empty.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkCreateParentsRequest(
    val stageIds: List<Int> = emptyList(),
)
