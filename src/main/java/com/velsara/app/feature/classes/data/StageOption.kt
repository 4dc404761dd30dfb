/*
 * Serializable stage record with nullable start and end dates held in two string forms, plus a
 * current-stage flag; every field has a default.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class StageOption(
    val id: Int = 0,
    val name: String = "",
    val startDate: String? = null,
    val endDate: String? = null,
    val startDateIso: String? = null,
    val endDateIso: String? = null,
    val isCurrent: Boolean = false,
)
