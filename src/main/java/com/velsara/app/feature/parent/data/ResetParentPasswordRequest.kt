/*
 * Serializable reset options; omitted fields default to generateRandom true, sendSms true,
 * newPassword null.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ResetParentPasswordRequest(
    val generateRandom: Boolean = true,
    val newPassword: String? = null,
    val sendSms: Boolean = true
)
