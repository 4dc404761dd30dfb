/*
 * Serializable option record whose absent keys decode to zero, an empty name and false.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentStageOptionDto(
    val id: Int = 0,
    val name: String = "",
    val isCurrent: Boolean = false
)
