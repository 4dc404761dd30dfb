/*
 * Stage id and name listed in bulk creation results; missing keys decode as 0 and an empty name.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkCreateStageRefDto(
    val id: Int = 0,
    val name: String = ""
)
