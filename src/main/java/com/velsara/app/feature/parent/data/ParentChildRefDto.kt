/*
 * Serializable child reference; defaults let any field be missing when decoding.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentChildRefDto(
    val id: Int = 0,
    val studentId: String = "",
    val fullName: String = ""
)
