/*
 * Serializable preview of a coin distribution: counts, amounts and per-teacher allocation entries.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts payloads that omit any key.
 */
@Serializable
data class DistributionPreview(
    val teachersCount: Int = 0,
    val totalStudentsCount: Int = 0,
    val amountPerStudent: Double = 0.0,
    val totalCoinsRequired: Double = 0.0,
    val treasuryAvailable: Double = 0.0,
    val teachers: List<TeacherAllocationPreview> = emptyList()
)
