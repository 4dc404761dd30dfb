/*
 * Holds one comment record for kotlinx.serialization encoding and decoding.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/**
 * Defaults let input omit any key: numbers become 0, text null, approval false.
 */
@Serializable
data class CommentItem(
    val id: Int = 0,
    val author: String? = null,
    val email: String? = null,
    val ip: String? = null,
    val content: String? = null,
    val postId: Int = 0,
    val postTitle: String? = null,
    val date: String? = null,
    val isApproved: Boolean = false
)
