/*
 * Holds one video record with paired Tk/Ru text, optional subject and URLs, and size, order and
 * view counts.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any key.
 */
@Serializable
data class VideoItem(
    val id: Int = 0,
    val titleTk: String = "",
    val titleRu: String? = null,
    val descriptionTk: String? = null,
    val descriptionRu: String? = null,
    val subjectId: Int? = null,
    val subject: String? = null,
    val posterUrl: String? = null,
    val videoUrl: String? = null,
    val sizeBytes: Long = 0,
    val sortOrder: Int = 0,
    val viewCount: Int = 0,
    val isPublished: Boolean = true,
)
