/*
 * Serializable record whose defaults let absent keys decode as zero, null, empty text or false.
 */
package com.velsara.app.core.notify

import kotlinx.serialization.Serializable

@Serializable
data class ParentNotificationItem(
    val id: Int = 0,
    val category: String? = null,
    val message: String = "",
    val createdAt: String? = null,
    val confirmed: Boolean = false,
)
