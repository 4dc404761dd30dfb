/*
 * Carries one teacher's performance totals, contact and branch details, and nested per-class
 * entries as a kotlinx.serialization model.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to zero, empty or null instead of failing;
 * netMargin and salaryRatio are read as given and are not computed from the totals here.
 */
@Serializable
data class StagePerformanceTeacherDto(
    val teacherId: Int = 0,
    val teacherName: String = "",
    val mobilePhone: String? = null,
    val statusName: String? = null,
    val branchName: String? = null,
    val totalClasses: Int = 0,
    val totalStudents: Int = 0,
    val totalRevenue: Double = 0.0,
    val totalSalary: Double = 0.0,
    val netMargin: Double = 0.0,
    val salaryRatio: Double = 0.0,
    val suggestedBonus: Double = 0.0,
    val classes: List<StagePerformanceClassDto> = emptyList()
)
