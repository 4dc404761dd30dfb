/*
 * Wraps one required integer student ID in a serializable object.
 */
package com.velsara.app.feature.parent.data

import kotlinx.serialization.Serializable

@Serializable
data class ParentChildActionRequest(
    val studentId: Int,
)
