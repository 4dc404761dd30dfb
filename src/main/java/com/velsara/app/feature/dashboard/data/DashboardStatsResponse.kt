/*
 * Pairs the dashboard counts with a list of BirthdayUpcoming entries; either field missing from
 * the input decodes to its empty default.
 */
package com.velsara.app.feature.dashboard.data

import kotlinx.serialization.Serializable

@Serializable
data class DashboardStatsResponse(
    val stats: DashboardStatsDto = DashboardStatsDto(),
    val birthdays: List<BirthdayUpcoming> = emptyList()
)
