/*
 * Serializable issued-card record whose defaults let decoding succeed when keys are absent.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class IssuedVendingCardDto(
    val cardToken: String = "",
    val pin: String = "",
    val issuedAt: String? = null
)
