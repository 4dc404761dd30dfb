/*
 * Serializable body pairing a student id with an accept-or-reject decision.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewHomeworkRequest(
    val studentId: Int,
    val accept: Boolean,
)
