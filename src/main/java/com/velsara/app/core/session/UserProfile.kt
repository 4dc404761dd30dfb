/*
 * Holds a user's identity, contact details, role flags and permission names as one immutable value
 * that kotlinx.serialization can encode and decode.
 */
package com.velsara.app.core.session

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field yields an empty string, null,
 * false or an empty list instead of failing.
 */
@Serializable
data class UserProfile(
    val id: String = "",
    val studentId: Int? = null,
    val parentId: Int? = null,
    val name: String = "",
    val phone: String? = null,
    val email: String = "",
    val roles: List<String> = emptyList(),
    val permissions: List<String> = emptyList(),
    val isAdmin: Boolean = false,
    val isTeacher: Boolean = false,
    val isReception: Boolean = false,
    val isStudent: Boolean = false,
    val isParent: Boolean = false,
    val avatarUrl: String? = null,
    val culture: String? = null,
)
