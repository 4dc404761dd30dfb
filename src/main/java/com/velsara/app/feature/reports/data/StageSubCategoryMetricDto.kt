/*
 * Serializable per-stage record holding a stage's identity plus its class and student counts.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that omits any field.
 */
@Serializable
data class StageSubCategoryMetricDto(
    val stageId: Int = 0,
    val stageName: String = "",
    val classCount: Int = 0,
    val studentCount: Int = 0,
)
