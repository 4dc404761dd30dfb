/*
 * Groups one child's profile, classes, invoices with their summary, and dcoin data into a single
 * serializable response.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills absent keys with empty values, and the stage
 * number with 19.
 */
@Serializable
data class ParentChildDetailResponseDto(
    val child: ParentChildProfileDto = ParentChildProfileDto(),
    val minAcademicStageNumber: Int = 19,
    val classes: List<ParentChildClassDto> = emptyList(),
    val invoiceSummary: ParentInvoiceSummaryDto = ParentInvoiceSummaryDto(),
    val invoices: List<ParentInvoiceDto> = emptyList(),
    val dcoin: ParentChildDcoinDto = ParentChildDcoinDto(),
)
