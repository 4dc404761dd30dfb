package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

// Request to send an SMS for the given stages; target defaults to "parents".
@Serializable
data class StageSmsRequest(
    val stageIds: List<Int> = emptyList(),
    val target: String = "parents",
    val message: String = "",
    val dryRun: Boolean = false,
)
