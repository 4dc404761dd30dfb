/*
 * Per-student amount and reason to distribute; both are required, having no defaults.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class DistributeRequest(
    val amountPerStudent: Double,
    val reason: String,
)
