/*
 * Serializable request body holding a price and description for one subject id.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class SavePriceRequest(
    val subjectId: Int,
    val price: Double,
    val description: String
)
