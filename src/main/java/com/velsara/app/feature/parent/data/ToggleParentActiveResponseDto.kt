/*
 * Toggle-active response; missing JSON fields decode as false or zero.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ToggleParentActiveResponseDto(
    val success: Boolean = false,
    val id: Int = 0,
    val isActive: Boolean = false,
)
