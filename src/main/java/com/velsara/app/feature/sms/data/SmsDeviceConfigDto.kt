package com.velsara.app.feature.sms.data

import kotlinx.serialization.Serializable

/**
 * What the gateway phone is set up with: the server it calls and whether a phone has paired with
 * the current key. A new key unpairs the phone until it is entered there.
 */
@Serializable
data class SmsDeviceConfigDto(
    val serverUrl: String = "",
    val paired: Boolean = false,
    val deviceName: String? = null,
    val lastSeen: String? = null,
)
