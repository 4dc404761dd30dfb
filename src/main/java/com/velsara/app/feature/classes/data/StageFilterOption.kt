/*
 * Serializable stage filter entry; every field has a default, so decoding tolerates absent keys.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class StageFilterOption(
    val id: Int = 0,
    val name: String = "",
    val isCurrent: Boolean = false,
)
