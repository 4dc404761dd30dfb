/*
 * Holds one serializable permission name with its selected flag; missing fields decode to their
 * defaults.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class RolePermissionItem(
    val name: String = "",
    val selected: Boolean = false
)
