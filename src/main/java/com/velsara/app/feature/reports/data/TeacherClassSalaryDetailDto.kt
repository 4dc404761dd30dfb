/*
 * Holds one class's salary-report figures for a teacher, from hours and lesson days through the
 * computed and applied rates to earnings and collected revenue.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key missing from the JSON still decodes: teacherShareCount
 * becomes 1 and other numbers zero.
 */
@Serializable
data class TeacherClassSalaryDetailDto(
    val classId: Int = 0,
    val className: String = "",
    val subjectName: String? = null,
    val stageName: String? = null,
    val studentCount: Int = 0,
    val coursePrice: Double = 0.0,
    val totalCourseHours: Int = 0,
    val monthHoursWorked: Double = 0.0,
    val hoursPerLessonDay: Double = 0.0,
    val lessonDaysInMonth: Int = 0,
    val teacherShareCount: Int = 1,
    val calculatedFormulaRate: Double = 0.0,
    val appliedClampedRate: Double = 0.0,
    val classEarnings: Double = 0.0,
    val collectedRevenue: Double = 0.0
)
