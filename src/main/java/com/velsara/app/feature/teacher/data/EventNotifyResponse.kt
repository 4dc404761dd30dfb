/*
 * Serializable event-notify reply whose defaults turn missing keys into false, zero or null.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class EventNotifyResponse(
    val success: Boolean = false,
    val alreadySent: Boolean = false,
    val recipients: Int = 0,
    val sentAt: String? = null
)
