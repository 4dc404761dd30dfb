/*
 * Holds one Dcoin ranking season's metadata with an optional group board and a centre board.
 */
package com.velsara.app.core.ui.portal

import kotlinx.serialization.Serializable

/**
 * Missing JSON fields decode to defaults: null season data and group, and an empty centre board.
 */
@Serializable
data class DcoinRankingDto(
    val season: String? = null,
    val seasonStart: String? = null,
    val group: DcoinRankingBoardDto? = null,
    val centre: DcoinRankingBoardDto = DcoinRankingBoardDto(),
)
