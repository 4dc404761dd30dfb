package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/** The feedback list with its counts, shaped like CommentsResponse. */
@Serializable
data class FeedbackResponse(
    val items: List<FeedbackItem> = emptyList(),
    val unreadCount: Int = 0,
    val allCount: Int = 0,
)
