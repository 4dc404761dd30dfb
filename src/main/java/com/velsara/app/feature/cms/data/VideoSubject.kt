/*
 * Serializable video subject record whose defaults let decoding proceed when any field is absent.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class VideoSubject(
    val id: Int = 0,
    val titleTk: String = "",
    val titleRu: String? = null,
    val sortOrder: Int = 0,
    val videoCount: Int = 0,
)
