package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/** Students counted by age group, with each group's share of the total in percent. */
@Serializable
data class AgeBracketDto(
    val age6To13: Int = 0,
    val age6To13Percentage: Double = 0.0,
    val age13To18: Int = 0,
    val age13To18Percentage: Double = 0.0,
    val age18Plus: Int = 0,
    val age18PlusPercentage: Double = 0.0,
)
