/*
 * Serializable request carrying a deposit start and end as plain strings, both required.
 */
package com.velsara.app.feature.invoices.data

import kotlinx.serialization.Serializable

@Serializable
data class PassToDepositRequest(
    val depositStart: String,
    val depositEnd: String
)
