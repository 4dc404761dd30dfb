/*
 * Serializable option with id, name and disabled flag; every field has a default, so decoding
 * accepts objects missing any of these keys.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ShiftFilterOption(
    val id: Int = 0,
    val name: String = "",
    val disabled: Boolean = false
)
