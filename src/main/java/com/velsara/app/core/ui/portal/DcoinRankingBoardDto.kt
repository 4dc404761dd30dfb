/*
 * Carries a ranking board: the caller's place and earnings, plus the ranked entries.
 */
package com.velsara.app.core.ui.portal

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key still decodes.
 */
@Serializable
data class DcoinRankingBoardDto(
    val group: String? = null,
    val total: Int = 0,
    val myPlace: Int = 0,
    val myEarned: Double = 0.0,
    val toNextPlace: Double? = null,
    val nextPlaceEarned: Double? = null,
    val entries: List<DcoinRankingEntryDto> = emptyList(),
)
