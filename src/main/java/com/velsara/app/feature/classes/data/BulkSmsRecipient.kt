/*
 * One serializable bulk SMS entry with phone, name and message text; studentId may be null or
 * omitted.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkSmsRecipient(
    val phone: String,
    val recipientName: String,
    val message: String,
    val studentId: Int? = null
)
