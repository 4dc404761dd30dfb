/*
 * Serializable registration list with counts; absent fields decode to an empty list and default
 * counts.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class RegistrationsResponse(
    val items: List<RegistrationItem> = emptyList(),
    val counts: RegistrationCounts = RegistrationCounts(),
)
