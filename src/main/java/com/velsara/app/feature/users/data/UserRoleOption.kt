/*
 * Models one role choice that can be serialized, with a selected flag and a label for display.
 */
package com.velsara.app.feature.users.data

import kotlinx.serialization.Serializable

@Serializable
data class UserRoleOption(
    val roleName: String? = null,
    val name: String = "",
    val selected: Boolean = false
) {
    /**
     * Falls back to name only when roleName is null, so an empty roleName is still shown.
     */
    val display: String get() = roleName ?: name
}
