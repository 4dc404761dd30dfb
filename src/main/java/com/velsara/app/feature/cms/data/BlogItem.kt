/*
 * Holds one blog entry with optional titles, image, publication state and view and comment counts,
 * serializable with kotlinx.serialization.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field gives zero, false or null
 * instead of failing.
 */
@Serializable
data class BlogItem(
    val id: Int = 0,
    val title: String? = null,
    val titleTk: String? = null,
    val titleRu: String? = null,
    val imageUrl: String? = null,
    val publishedDate: String? = null,
    val isPublished: Boolean = false,
    val views: Int = 0,
    val commentsCount: Int = 0,
    val pendingComments: Int = 0
)
