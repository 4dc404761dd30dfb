/*
 * Serializable room payload without id or branchName; no defaults, so every field is required.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class RoomSave(
    val code: String,
    val numericCode: Int,
    val branchId: Int,
    val seatTotal: Int,
)
