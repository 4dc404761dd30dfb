package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/** خلاصة آماری عمومی مرحله. */
@Serializable
data class GeneralReportDto(
    val stageId: Int = 0,
    val stageName: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val overview: GeneralOverviewDto = GeneralOverviewDto(),
    val categories: List<GeneralCategoryDto> = emptyList(),
    val shifts: List<GeneralShiftDto> = emptyList(),
    val classesSummary: GeneralClassesSummaryDto = GeneralClassesSummaryDto(),
    val teachersSummary: GeneralTeachersSummaryDto = GeneralTeachersSummaryDto(),
    val multiClassStudents: List<MultiClassStudentDto> = emptyList(),
    val familyGroups: List<FamilySiblingGroupDto> = emptyList(),
)
