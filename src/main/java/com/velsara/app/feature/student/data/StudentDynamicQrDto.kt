/*
 * Carries a QR string and its expiry as a record that kotlinx.serialization can read and write.
 */
package com.velsara.app.feature.student.data

import kotlinx.serialization.Serializable

/**
 * If the payload omits expiresInSeconds, decoding fills in 45.
 */
@Serializable
data class StudentDynamicQrDto(
    val qr: String = "",
    val expiresInSeconds: Int = 45,
    val expiresAt: String? = null,
)
