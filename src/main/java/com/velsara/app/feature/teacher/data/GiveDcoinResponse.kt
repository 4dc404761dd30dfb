package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

/** Teacher → student D-Coin give response. */
@Serializable
data class GiveDcoinResponse(
    val success: Boolean = false,
    val done: Int = 0,
    val failed: List<DcoinFailureDto> = emptyList(),
    val teacherBalance: Double = 0.0,
)
