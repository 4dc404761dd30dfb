/*
 * Holds the amount and reason sent to revoke, encoded through kotlinx.serialization.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class RevokeRequest(
    val amount: Double,
    val reason: String,
)
