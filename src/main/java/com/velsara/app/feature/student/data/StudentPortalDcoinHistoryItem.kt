/*
 * Decoded coin history entry; every field has a default so absent JSON keys still decode.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentPortalDcoinHistoryItem(
    val id: Long = 0,
    val date: String? = null,
    val createdAt: String? = null,
    val type: String? = null,
    val typeText: String? = null,
    val amount: Double = 0.0,
    val reason: String? = null,
    val teacherName: String? = null,
    val className: String? = null,
    val balanceAfter: String? = null,
) {
    val displayDate: String? get() = date ?: createdAt
    /**
     * True for an outgoing type even when the amount is positive (e.g. Revoke with 5.0), or for
     * any amount below zero.
     */
    val isNegative: Boolean get() = type in setOf("Revoke", "VendingPurchase", "InvoiceDiscount", "TransferSent") || amount < 0
}
