/*
 * Serializable daily invoice report with optional dates and mode, a summary and its items.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to null strings, a default summary or an empty item list.
 */
@Serializable
data class DailyInvoiceReportDto(
    val date: String? = null,
    val toDate: String? = null,
    val mode: String? = null,
    val summary: DailyInvoiceSummaryDto = DailyInvoiceSummaryDto(),
    val items: List<DailyInvoiceItemDto> = emptyList()
)
