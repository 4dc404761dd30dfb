/*
 * Serializable reply for queued SMS; defaults let decoding proceed when fields are missing.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class SmsQueuedResponse(
    val success: Boolean = false,
    val count: Int = 0,
    val message: String? = null
)
