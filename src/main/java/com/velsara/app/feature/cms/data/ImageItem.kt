/*
 * Serializable image entry with optional titles, URL and visibility, ordered by a derived
 * position.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class ImageItem(
    val id: Int = 0,
    val titleTk: String? = null,
    val titleRu: String? = null,
    val imageUrl: String? = null,
    val order: Int? = null,
    val sortOrder: Int? = null,
    val isVisible: Boolean = true,
) {
    /**
     * Prefers sortOrder, then order, then 0; e.g. sortOrder null, order 3 gives 3.
     */
    val position: Int get() = sortOrder ?: order ?: 0
}
