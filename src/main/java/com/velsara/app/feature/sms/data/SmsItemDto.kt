/*
 * Serializable record for one SMS entry; every field has a default, so decoding input that omits a
 * key yields 0, empty text or null instead of failing.
 */
package com.velsara.app.feature.sms.data

import kotlinx.serialization.Serializable

@Serializable
data class SmsItemDto(
    val id: Int = 0,
    val phone: String = "",
    val recipientName: String? = null,
    val message: String = "",
    val category: String? = null,
    val status: Int = 0,
    val statusText: String? = null,
    val createdAt: String? = null,
    val sentAt: String? = null,
    val errorMessage: String? = null,
    val retryCount: Int = 0,
)
