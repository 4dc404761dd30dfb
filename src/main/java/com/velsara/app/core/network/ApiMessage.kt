/*
 * A serializable reply whose fields all have defaults, so absent keys still decode.
 */
package com.velsara.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ApiMessage(
    val success: Boolean = true,
    val message: String? = null,
    val id: Int? = null
)
