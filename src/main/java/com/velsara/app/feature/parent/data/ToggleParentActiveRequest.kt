/*
 * Request body that sets a parent's active flag; isActive has no default, so it is required.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ToggleParentActiveRequest(
    val isActive: Boolean
)
