package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/** One entry in a filter dropdown. */
@Serializable
data class FilterOption(
    val id: Int = 0,
    val name: String = "",
    val isCurrent: Boolean = false,
    /** Numeric kind of the filter this entry belongs to. */
    val kind: Int = 0,
)
