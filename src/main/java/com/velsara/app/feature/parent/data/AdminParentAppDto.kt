/*
 * Serializable record with a version, last-seen text and two flags; any missing field takes its
 * default.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminParentAppDto(
    val version: String? = null,
    val lastSeen: String = "",
    val notifications: Boolean = false,
    val receives: Boolean = false,
)
