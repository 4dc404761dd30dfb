package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/** Registrations counted over every type: all of them, the unread ones, and per type (Event, Camp). */
@Serializable
data class RegistrationCounts(
    val all: Int = 0,
    val unread: Int = 0,
    val byType: Map<String, Int> = emptyMap(),
)
