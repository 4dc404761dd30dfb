/*
 * Bundles a role's id and name with its permission entries; any absent field decodes as empty.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class RolePermissionsDto(
    val roleId: String = "",
    val roleName: String = "",
    val permissions: List<RolePermissionItem> = emptyList()
)
