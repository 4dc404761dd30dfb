/*
 * Carries a required phone plus optional name, student ids, password and two flags, serialized
 * with kotlinx.serialization.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/**
 * Absent fields decode to their defaults, so only phone must be present in input.
 */
@Serializable
data class CreateOrUpdateParentRequest(
    val phone: String,
    val fullName: String? = null,
    val studentIds: List<Int>? = null,
    val generateRandom: Boolean = true,
    val newPassword: String? = null,
    val sendSms: Boolean = true
)
