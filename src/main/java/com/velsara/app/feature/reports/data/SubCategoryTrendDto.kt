/*
 * Carries a sub-category's key and names alongside its per-stage metric list.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * When decoding, fields absent from the input take the defaults below.
 */
@Serializable
data class SubCategoryTrendDto(
    val subCategoryKey: String = "",
    val subCategoryName: String = "",
    val categoryName: String? = null,
    val stageData: List<StageSubCategoryMetricDto> = emptyList()
)
