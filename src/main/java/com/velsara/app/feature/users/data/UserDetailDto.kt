/*
 * Holds one user's detail record for kotlinx.serialization; every property has a default, so a
 * payload missing any field still decodes.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

/**
 * Absent non-null fields become empty strings, zero or false, indistinguishable from sent ones.
 */
@Serializable
data class UserDetailDto(
    val id: Int = 0,
    val userName: String = "",
    val email: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val patronymic: String? = null,
    val nickname: String? = null,
    val job: String? = null,
    val showOnTeams: Boolean = false,
    val teamOrder: Int = 0,
    val avatarUrl: String? = null,
    val roles: List<String> = emptyList(),
    val isCurrentUser: Boolean = false,
    val canManageTeams: Boolean = false,
)
