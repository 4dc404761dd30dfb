/*
 * Holds one financial event that kotlinx.serialization can encode and decode, with defaults
 * filling any field missing from the input.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class DcoinFinancialEvent(
    val id: Long = 0,
    val type: String = "",
    val amount: Double = 0.0,
    val tmtValue: Double? = null,
    val studentName: String? = null,
    val reason: String? = null,
    val invoiceId: Int? = null,
    val createdAt: String? = null
)
