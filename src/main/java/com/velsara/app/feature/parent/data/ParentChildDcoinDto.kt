/*
 * Holds a child's Dcoin balance, lifetime earned total and history items for serialization.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * The default values let decoding succeed when a field is missing, giving zero or an empty
 * history.
 */
@Serializable
data class ParentChildDcoinDto(
    val balance: Double = 0.0,
    val totalLifetimeEarned: Double = 0.0,
    val history: List<ParentDcoinHistoryItemDto> = emptyList()
)
