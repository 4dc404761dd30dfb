/*
 * Review result whose defaults let missing fields decode as false, null or zero.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewHomeworkResponse(
    val success: Boolean = false,
    val status: String? = null,
    val rewardedDc: Int = 0,
)
