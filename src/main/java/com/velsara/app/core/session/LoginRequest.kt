/*
 * Serializable login credentials where rememberMe defaults to true and accountType to null when
 * the caller omits them.
 */
package com.velsara.app.core.session

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String,
    val rememberMe: Boolean = true,
    val accountType: String? = null
)
