/*
 * Carries one page of SMS history items plus paging totals, and the defaults fill in any field
 * missing from the decoded input.
 */
package com.velsara.app.feature.sms.data

import kotlinx.serialization.Serializable

@Serializable
data class SmsHistoryResponseDto(
    val items: List<SmsItemDto> = emptyList(),
    val totalCount: Int = 0,
    val page: Int = 1,
    val pageSize: Int = 20,
)
