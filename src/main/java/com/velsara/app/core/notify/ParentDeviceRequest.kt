/*
 * Serializable record of a device id, app version and notification-enabled flag.
 */
package com.velsara.app.core.notify

import kotlinx.serialization.Serializable

@Serializable
data class ParentDeviceRequest(
    val deviceId: String,
    val appVersion: String,
    val notificationsEnabled: Boolean,
)
