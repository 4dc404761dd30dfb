/*
 * Holds one stage's inquiry, enrollment and payment counts with their conversion percentages, for
 * kotlinx.serialization.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Fields missing from the input take these defaults: stageId and stageName become null, and the
 * counts and percentages become zero.
 */
@Serializable
data class StageConversionSummaryDto(
    val stageId: Int? = null,
    val stageName: String? = null,
    val totalRegisteredInquiries: Int = 0,
    val totalEnrolledInClasses: Int = 0,
    val totalPaidStudents: Int = 0,
    val totalUnpaidStudents: Int = 0,
    val enrollmentConversionPercentage: Double = 0.0,
    val paidConversionPercentage: Double = 0.0
)
