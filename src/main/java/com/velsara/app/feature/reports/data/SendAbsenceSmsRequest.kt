/*
 * Serializable payload for sending an absence SMS; only classId may be null, and every other field
 * is required.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class SendAbsenceSmsRequest(
    val studentId: Int,
    val classId: Int?,
    val phone: String,
    val message: String,
)
