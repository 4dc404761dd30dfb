/*
 * Decoded reply to creating an invoice; the defaults let a body that lacks any of these keys still
 * decode.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateInvoiceResponse(
    val success: Boolean = true,
    val id: Int = 0,
    val classId: Int = 0,
)
