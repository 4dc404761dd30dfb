/*
 * Decodes one coin history entry with kotlinx.serialization; defaults turn missing fields into
 * null or zero, and two computed properties pick the date to show and flag debits.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentDcoinHistoryItemDto(
    val id: Long = 0L,
    val date: String? = null,
    val createdAt: String? = null,
    val type: String? = null,
    val typeText: String? = null,
    val amount: Double = 0.0,
    val reason: String? = null,
    val teacherName: String? = null,
    val className: String? = null,
    val balanceAfter: String? = null
) {
    /**
     * Uses date, falling back to createdAt; null only when both are absent.
     */
    val displayDate: String?
        get() = date ?: createdAt

    /**
     * A listed debit type or any negative amount marks a debit, so "Revoke" with amount 5.0
     * counts.
     */
    val isNegative: Boolean
        get() = type in setOf("Revoke", "VendingPurchase", "InvoiceDiscount", "TransferSent") || amount < 0.0
}
