/*
 * Holds one child record for kotlinx serialization; every property has a default, so missing
 * fields still decode.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class AdminParentChildDto(
    val id: Int = 0,
    val studentId: String = "",
    val fullName: String = "",
    val mobilePhone: String? = null,
    val isManualLink: Boolean = false,
)
