package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

/** Body of the anonymous parent password-SMS request. */
@Serializable
data class ParentRequestPasswordSmsRequest(
    val phone: String,
)
