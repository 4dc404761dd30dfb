package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

/** The body of a stage's POST or PUT: StageRef without its id. */
@Serializable
data class StageSave(
    val name: String,
    val isCurrent: Boolean,
    val kind: Int,
    val description: String?,
    val startDate: String,
    val endDate: String,
)
