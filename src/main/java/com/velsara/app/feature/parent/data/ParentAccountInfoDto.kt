/*
 * Serializable account record whose fields all have defaults, so absent keys decode without error.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentAccountInfoDto(
    val id: Int = 0,
    val loginId: String = "",
    val fullName: String = "",
    val avatarUrl: String? = null,
    val phone: String? = null
)
