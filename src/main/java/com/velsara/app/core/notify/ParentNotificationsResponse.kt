/*
 * Serializable list of parent notification items; a missing items field decodes as empty.
 */
package com.velsara.app.core.notify

import kotlinx.serialization.Serializable

@Serializable
data class ParentNotificationsResponse(
    val items: List<ParentNotificationItem> = emptyList(),
)
