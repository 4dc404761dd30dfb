/*
 * Serializable request body pairing a category and a nullable class id with a list of recipients.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SendBulkSmsRequest(
    val category: String,
    val classId: Int?,
    val recipients: List<BulkSmsRecipient>
)
