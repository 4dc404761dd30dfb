/*
 * Carries one performance report as a kotlinx-serializable data class. Every property has a
 * default, so decoding tolerates any missing key: the nested summaries fall back to their
 * no-argument instances and lists to empty.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Only the stage and next-stage identifiers may be null; the class counts default to zero rather
 * than null.
 */
@Serializable
data class PerformanceReportDto(
    val stageId: Int? = null,
    val stageName: String? = null,
    val overall: PerformanceOverallDto = PerformanceOverallDto(),
    val teacherRankings: List<TeacherPerformanceRankDto> = emptyList(),
    val classRankings: List<ClassPerformanceRankDto> = emptyList(),
    val midtermSignificantChanges: List<StudentMidtermDeltaDto> = emptyList(),
    val failedStudentsSummary: FailPerformanceSummaryDto = FailPerformanceSummaryDto(),
    val passedStudentsSummary: PassPerformanceSummaryDto = PassPerformanceSummaryDto(),
    val nextStageName: String? = null,
    val completedClassCount: Int = 0,
    val classCount: Int = 0,
    val distributionRows: List<ScoreDistributionRowDto> = emptyList(),
    val retakeCandidates: List<StudentProgressionItemDto> = emptyList(),
    val tryHarderStudents: List<StudentTryHarderDto> = emptyList(),
)
