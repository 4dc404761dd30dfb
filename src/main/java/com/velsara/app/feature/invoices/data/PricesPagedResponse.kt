/*
 * Price items with a total count; missing fields decode as zero or empty.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class PricesPagedResponse(
    val total: Int = 0,
    val items: List<PriceItem> = emptyList()
)
