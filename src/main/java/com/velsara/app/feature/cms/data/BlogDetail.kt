package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

/** One blog post as the editor loads and saves it; [publishedAt] is an ISO date. */
@Serializable
data class BlogDetail(
    val id: Int = 0,
    val titleTk: String = "",
    val titleRu: String? = null,
    val summaryTk: String? = null,
    val summaryRu: String? = null,
    val contentTk: String? = null,
    val contentRu: String? = null,
    val authorName: String? = null,
    val isPublished: Boolean = true,
    val publishedAt: String? = null,
    val imageUrl: String? = null,
)
