/*
 * Carries report totals for revenue, salaries, net profit, students and classes, plus a
 * per-teacher list.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decodes absent keys as zero or an empty
 * list.
 */
@Serializable
data class StagesPerformanceReportDto(
    val totalCollectedRevenue: Double = 0.0,
    val totalSalaries: Double = 0.0,
    val totalNetProfit: Double = 0.0,
    val totalStudents: Int = 0,
    val totalClasses: Int = 0,
    val teachers: List<StagePerformanceTeacherDto> = emptyList()
)
