/*
 * Decoded user profile with unread counters, which fall back to a default-constructed
 * UnreadCounters when the field is absent.
 */
package com.velsara.app.core.session

import kotlinx.serialization.Serializable

@Serializable
data class AuthMeResponse(
    val user: UserProfile,
    val counters: UnreadCounters = UnreadCounters()
)
