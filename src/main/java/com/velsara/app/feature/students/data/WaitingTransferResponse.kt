/*
 * Serializable result; every field has a default, so missing keys decode as false, zero or null.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class WaitingTransferResponse(
    val success: Boolean = false,
    val classId: Int = 0,
    val className: String? = null,
)
