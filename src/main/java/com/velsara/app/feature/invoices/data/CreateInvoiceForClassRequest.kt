/*
 * Serializable body for creating a class invoice: one pre-tax item price, two named tax rates, and
 * payments.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateInvoiceForClassRequest(
    val title: String,
    val itemName: String,
    val priceBeforeTax: Double,
    val taxName1: String,
    val taxRate1: Double,
    val taxName2: String,
    val taxRate2: Double,
    val payments: List<NewPaymentDto>,
)
