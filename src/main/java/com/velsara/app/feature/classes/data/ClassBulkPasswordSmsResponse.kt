/*
 * Holds the success flag, counts and optional message from a bulk password SMS run, decoded with
 * kotlinx.serialization.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON keys that are absent decode as false, zero or null.
 */
@Serializable
data class ClassBulkPasswordSmsResponse(
    val success: Boolean = false,
    val processedCount: Int = 0,
    val smsQueuedCount: Int = 0,
    val skippedAlreadyHasPassword: Int = 0,
    val skippedNoPhone: Int = 0,
    val message: String? = null
)
