/*
 * Serializable count for one class name; defaults let decoding fill in absent fields.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class CateringItem(
    val className: String = "",
    val count: Int = 0
)
