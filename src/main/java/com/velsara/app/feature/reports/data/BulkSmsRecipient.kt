/*
 * Serializable entry for one SMS send; studentId defaults to null when absent from input.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkSmsRecipient(
    val phone: String, 
    val recipientName: String, 
    val message: String,
    val studentId: Int? = null
)
