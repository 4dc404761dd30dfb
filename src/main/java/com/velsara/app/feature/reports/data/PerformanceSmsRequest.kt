/*
 * Serializable SMS request body with a required recipient list and an optional classId that
 * defaults to null.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class PerformanceSmsRequest(
    val recipients: List<BulkSmsRecipient>,
    val classId: Int? = null
)
