/*
 * Carries one user's id, name and role options; any field missing on decode takes its empty
 * default.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class UserRolesDto(
    val userId: Int = 0,
    val userName: String = "",
    val roles: List<UserRoleOption> = emptyList()
)
