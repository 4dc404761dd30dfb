/*
 * Serializable payload of avatar request counts and items; fields absent from the input decode as
 * zero counts or an empty list.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class AvatarRequestsResponse(
    val pendingCount: Int = 0, val allCount: Int = 0,
    val items: List<AvatarRequestItem> = emptyList(),
)
