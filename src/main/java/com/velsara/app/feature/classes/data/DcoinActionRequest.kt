/*
 * Serializable action request; none of its three fields has a default, so each is required.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class DcoinActionRequest(
    val action: String,
    val amount: Double,
    val reason: String
)
