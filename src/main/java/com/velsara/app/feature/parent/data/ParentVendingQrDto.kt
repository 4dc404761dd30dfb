/*
 * Serializable vending QR payload; an omitted lifetime decodes as 90 seconds, an omitted expiresAt
 * as null.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentVendingQrDto(
    val qr: String = "",
    val expiresInSeconds: Int = 90,
    val expiresAt: String? = null,
)
