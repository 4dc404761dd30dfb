package com.velsara.app.core.network

import kotlinx.serialization.Serializable

/** One cookie as PersistentCookieStorage keeps it on disk. */
@Serializable
data class StoredCookie(
    val name: String,
    val value: String,
    val domain: String? = null,
    val path: String? = null,
    val expiresEpochMs: Long? = null,
    val maxAge: Int? = null,
    val secure: Boolean = false,
    val httpOnly: Boolean = false,
)
