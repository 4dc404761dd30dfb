/*
 * Carries a QR payload and its lifetime in seconds, 90 when absent.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class StaffQrDto(
    val qr: String = "",
    val expiresInSeconds: Int = 90,
)
