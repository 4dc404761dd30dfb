/*
 * Holds a serializable shift record. Every field has a default, so kotlinx.serialization can
 * decode it when keys are absent.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class ShiftRef(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val disabled: Boolean = false
)
