/*
 * Holds a serializable reply with success and dry-run flags, student, recipient and skip counts,
 * and an optional message.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so fields missing from the input decode as false, zero or null.
 */
@Serializable
data class StageSmsResponseDto(
  val success: Boolean = false,
  val dryRun: Boolean = false,
  val studentTotal: Int = 0,
  val recipientCount: Int = 0,
  val parentCount: Int = 0,
  val studentCount: Int = 0,
  val skippedNoPhone: Int = 0,
  val smsQueuedCount: Int = 0,
  val message: String? = null
)
