/*
 * Holds a serializable shift payload with no id and no defaults, so every field, including both
 * times, must be supplied.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
 data class ShiftSave(
    val name: String,
    val description: String?,
    val startTime: String,
    val endTime: String,
    val disabled: Boolean,
)
