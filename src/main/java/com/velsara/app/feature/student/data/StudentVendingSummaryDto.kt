/*
 * Holds a student's optional premium balance and two vending history lists; fields missing from
 * the decoded data become null or empty.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentVendingSummaryDto(
    val premium: StudentPremiumBalanceDto? = null,
    val expenses: List<StudentVendingHistoryItemDto> = emptyList(),
    val premiumHistory: List<StudentVendingHistoryItemDto> = emptyList()
)
