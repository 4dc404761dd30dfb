/*
 * Describes a reason record as a serializable value where every property has a default, so input
 * missing a key still decodes.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * When a key is absent, kotlinx.serialization uses the default, so actionType becomes "award" and
 * titleRu becomes null.
 */
@Serializable
data class DcoinReason(
    val id: Int = 0,
    val title: String = "",
    val titleRu: String? = null,
    val actionType: String = "award",
    val defaultAmount: Double = 0.0,
    val sortOrder: Int = 0,
    val isActive: Boolean = true,
)
