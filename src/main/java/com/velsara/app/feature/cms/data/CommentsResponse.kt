/*
 * Serializable comments list with pending and total counts; omitted fields decode as empty or
 * zero.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class CommentsResponse(
    val items: List<CommentItem> = emptyList(),
    val pendingCount: Int = 0,
    val allCount: Int = 0,
)
