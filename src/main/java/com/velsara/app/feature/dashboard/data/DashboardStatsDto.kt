/*
 * Holds four dashboard counts for serialization; any count missing from the input decodes as zero.
 */
package com.velsara.app.feature.dashboard.data

import kotlinx.serialization.Serializable

@Serializable
data class DashboardStatsDto(
    val activeClasses: Int = 0,
    val totalStudents: Int = 0,
    val pendingRegistrations: Int = 0,
    val pendingComments: Int = 0
)
