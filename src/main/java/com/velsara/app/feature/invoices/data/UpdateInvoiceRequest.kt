/*
 * Groups an invoice's title, item, pre-tax price, two named tax rates and new payments for kotlinx
 * serialization.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

/**
 * The generated serializer requires NewPaymentDto to be serializable as well.
 */
@Serializable
data class UpdateInvoiceRequest(
    val title: String,
    val itemName: String,
    val priceBeforeTax: Double,
    val taxName1: String,
    val taxRate1: Double,
    val taxName2: String,
    val taxRate2: Double,
    val newPayments: List<NewPaymentDto>
)
