package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

/**
 * DTO for a single role.
 */
@Serializable
data class RoleItem(
    val id: String = "",
    val name: String = "",
)
