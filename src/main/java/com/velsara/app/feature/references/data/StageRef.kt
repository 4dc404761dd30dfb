package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

/**
 * A study period as listed by GET /api/admin/references/stages; [kind] is one of [stageKinds].
 * Dates are yyyy-MM-dd. Every field has a default, so missing keys still decode.
 */
@Serializable
data class StageRef(
    val id: Int = 0,
    val name: String = "",
    val isCurrent: Boolean = false,
    val kind: Int = 0,
    val description: String? = null,
    val startDate: String = "",
    val endDate: String = "",
)
