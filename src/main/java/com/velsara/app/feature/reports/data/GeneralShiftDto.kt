/*
 * Serializable shift record with class and student counts plus age brackets; defaults let input
 * with missing keys still decode.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class GeneralShiftDto(
    val shiftKey: String = "",
    val shiftName: String = "",
    val timeRange: String? = null,
    val classCount: Int = 0,
    val studentCount: Int = 0,
    val ageBrackets: AgeBracketDto = AgeBracketDto()
)
