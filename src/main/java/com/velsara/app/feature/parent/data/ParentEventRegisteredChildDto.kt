/*
 * Holds one student's registration record; every field has a default, so JSON that omits a key
 * still decodes, getting 0, empty or null.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentEventRegisteredChildDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val registrationId: Int = 0,
    val status: String? = null,
    val registeredAt: String? = null,
)
