/*
 * Serializable body carrying a registration's new status string plus an accompanying note.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationStatusRequest(
    val status: String,
    val note: String,
)
