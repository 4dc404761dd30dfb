/*
 * Serializable admin view of a user account. Every property has a default, so kotlinx decoding
 * accepts JSON that omits any field, and nickname, fullname and job may also be null.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminUserItem(
    val id: Int = 0,
    val userName: String = "",
    val email: String = "",
    val nickname: String? = null,
    val fullname: String? = null,
    val job: String? = null,
    val showOnTeams: Boolean = false,
    val teamOrder: Int = 0,
    val isBlocked: Boolean = false,
    val roles: List<String> = emptyList()
)
