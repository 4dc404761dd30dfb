/*
 * Serializable payload with a rejection reason, which has no default and so is required.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class RejectAvatarRequest(
    val reason: String
)
