/*
 * Serializable result of a bulk password SMS run, reporting processed, queued and skipped counts.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkPasswordSmsResponse(
    val success: Boolean = false,
    val processedCount: Int = 0,
    val smsQueuedCount: Int = 0,
    val skippedAlreadyHasPassword: Int = 0,
    val skippedNoPhone: Int = 0,
    val message: String? = null,
)
