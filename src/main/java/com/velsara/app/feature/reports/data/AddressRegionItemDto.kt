/*
 * One named area's student count and percentage; missing fields decode to their defaults.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class AddressRegionItemDto(
    val name: String = "",
    val studentCount: Int = 0,
    val percentage: Double = 0.0,
)
