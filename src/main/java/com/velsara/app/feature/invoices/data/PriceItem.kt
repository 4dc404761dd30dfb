package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

/** One row of the prices list: a subject's price ([name] is the subject's name). */
@Serializable
data class PriceItem(
    val id: Int = 0,
    val subjectId: Int = 0,
    val name: String = "",
    val description: String? = null,
    val price: Double = 0.0,
    val quantity: Int = 1,
    val canEdit: Boolean = false,
)
