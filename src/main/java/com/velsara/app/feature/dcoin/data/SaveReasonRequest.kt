/*
 * Request body for saving a reason, with its titles, action type, default amount, sort position
 * and active flag.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveReasonRequest(
    val id: Int,
    val title: String,
    val titleRu: String,
    val actionType: String,
    val defaultAmount: Double,
    val sortOrder: Int,
    val isActive: Boolean,
)
