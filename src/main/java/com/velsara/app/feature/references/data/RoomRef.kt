/*
 * Serializable room record where every field has a default, so decoding accepts missing keys;
 * branchName may be null.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class RoomRef(
    val id: Int = 0,
    val code: String = "",
    val numericCode: Int = 0,
    val branchId: Int = 0,
    val branchName: String? = null,
    val seatTotal: Int = 0,
)
