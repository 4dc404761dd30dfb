/*
 * Serializable image update body with two titles, a sort order and visibility, each required at
 * construction.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class UpdateImageRequest(
    val titleTk: String,
    val titleRu: String,
    val sortOrder: Int,
    val isVisible: Boolean,
)
