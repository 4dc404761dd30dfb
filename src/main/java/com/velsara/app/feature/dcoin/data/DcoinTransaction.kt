/*
 * Represents one DcoinTransaction record that kotlinx.serialization can encode and decode.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills in absent keys; an id of 0 or an empty type may
 * mean that key was missing.
 */
@Serializable
data class DcoinTransaction(
    val id: Long = 0,
    val createdAt: String? = null,
    val type: String = "",
    val amount: Double = 0.0,
    val reason: String? = null,
    val actorName: String? = null,
    val teacherName: String? = null,
    val studentName: String? = null,
    val relatedStudentName: String? = null,
    val className: String? = null,
    val invoiceId: Int? = null,
    val teacherBalanceAfter: Double? = null,
    val studentBalanceAfter: Double? = null
)
