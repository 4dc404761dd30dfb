/*
 * Serializable response of counts and a message; every field has a default, so JSON lacking a key
 * decodes it as false, zero or null.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkParentPasswordSmsResponseDto(
    val success: Boolean = false,
    val processedCount: Int = 0,
    val smsQueuedCount: Int = 0,
    val skippedAlreadyHasPassword: Int = 0,
    val skippedNoPhone: Int = 0,
    val message: String? = null,
)
