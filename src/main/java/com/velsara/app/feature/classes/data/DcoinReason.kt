/*
 * Serializable record for one reason, with its action type and default amount.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * A key missing from decoded input takes its default, e.g. actionType becomes "award".
 */
@Serializable
data class DcoinReason(
    val id: Int = 0,
    val title: String = "",
    val actionType: String = "award",
    val defaultAmount: Double = 0.0,
    val isActive: Boolean = true
)
