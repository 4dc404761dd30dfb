/*
 * Carries a class total for serialization; a missing key decodes as zero.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class GeneralClassesSummaryDto(
    val totalClasses: Int = 0,
)
