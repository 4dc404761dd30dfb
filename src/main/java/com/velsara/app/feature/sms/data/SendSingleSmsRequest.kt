/*
 * Serializable body for sending one SMS; studentId and classId are optional and default to null.
 */
package com.velsara.app.feature.sms.data

import kotlinx.serialization.Serializable

@Serializable
data class SendSingleSmsRequest(
    val phone: String,
    val recipientName: String,
    val message: String,
    val category: String,
    val studentId: Int? = null,
    val classId: Int? = null
)
