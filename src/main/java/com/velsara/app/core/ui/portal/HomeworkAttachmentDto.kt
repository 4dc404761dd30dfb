/*
 * Holds one attachment's metadata; every field has a default, so omitted JSON keys still decode.
 */
package com.velsara.app.core.ui.portal

import kotlinx.serialization.Serializable

@Serializable
data class HomeworkAttachmentDto(
    val id: Int = 0,
    val name: String = "",
    val size: Long = 0L,
    val contentType: String? = null
)
