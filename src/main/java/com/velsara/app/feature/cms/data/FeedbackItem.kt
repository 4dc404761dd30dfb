package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/** One feedback row. */
@Serializable
data class FeedbackItem(
    val id: Int = 0,
    val fullName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val message: String? = null,
    val date: String? = null,
    /**
     * Read flag. Optional — defaults false when the field is omitted.
     */
    val isRead: Boolean = false,
)
