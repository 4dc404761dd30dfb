/*
 * Serializable per-child summer camp entry; absent keys decode to zero, empty text, false or null
 * registration, since each field has a default.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentSummerCampChildDto(
    val studentId: Int = 0,
    val studentCode: String = "",
    val studentName: String = "",
    val isRegistered: Boolean = false,
    val registration: ParentRegistrationSummaryDto? = null,
)
