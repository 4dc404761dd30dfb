package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/** Fed students per class on [date]; [totalCount] is the sum of the items' counts. */
@Serializable
data class CateringReportDto(
    val date: String? = null,
    val totalCount: Int = 0,
    val items: List<CateringItem> = emptyList(),
)
