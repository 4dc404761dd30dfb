/*
 * Serializable payload of student ids; a missing field decodes as an empty list.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class EventDcoinRequest(
    val studentIds: List<Int> = emptyList()
)
