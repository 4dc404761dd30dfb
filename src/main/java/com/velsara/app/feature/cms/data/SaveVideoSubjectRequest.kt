/*
 * Serializable payload for one video subject: nullable id, Tk and Ru titles, and sort order.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveVideoSubjectRequest(
    val id: Int?,
    val titleTk: String,
    val titleRu: String,
    val sortOrder: Int
)
