/*
 * Serializable bulk SMS request body: a category, an optional class id, and the recipients.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class SendBulkSmsRequest(
    val category: String,
    val classId: Int? = null,
    val recipients: List<BulkSmsRecipient>
)
