/*
 * Serializable reply whose missing keys decode to the defaults false, zero and null.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentRequestPasswordSmsResponse(
    val success: Boolean = false,
    val childCount: Int = 0,
    val message: String? = null
)
