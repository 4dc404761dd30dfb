/*
 * Serializable holder pairing a Double amount with a free-text reason.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class DcoinRevokeRequest(
    val amount: Double,
    val reason: String,
)
