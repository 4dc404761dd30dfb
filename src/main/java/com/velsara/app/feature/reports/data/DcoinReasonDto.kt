/*
 * Serializable reason record whose fields fall back to zero or empty when absent.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class DcoinReasonDto(
    val id: Int = 0,
    val title: String = "",
    val defaultAmount: Double = 0.0,
)
