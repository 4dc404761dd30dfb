/*
 * Serializable bulk parent creation result: created, existing and no-phone-skipped counts, student
 * count, stages and an optional message.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so payloads missing keys still decode, and an absent success reads
 * false.
 */
@Serializable
data class BulkCreateParentsResponseDto(
    val success: Boolean = false,
    val createdCount: Int = 0,
    val existingCount: Int = 0,
    val skippedNoPhone: Int = 0,
    val studentCount: Int = 0,
    val stages: List<BulkCreateStageRefDto> = emptyList(),
    val message: String? = null
)
