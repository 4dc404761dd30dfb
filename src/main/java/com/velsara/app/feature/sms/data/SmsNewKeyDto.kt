/*
 * Serializable holder for one API key string; a missing key field still decodes, because the
 * property has a default.
 */
package com.velsara.app.feature.sms.data

import kotlinx.serialization.Serializable

@Serializable
data class SmsNewKeyDto(
    val apiKey: String = ""
)
