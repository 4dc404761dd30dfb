/*
 * Serializable body holding one amount, which has no default and must be present when decoding.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class ReplenishRequest(
    val amount: Double
)
