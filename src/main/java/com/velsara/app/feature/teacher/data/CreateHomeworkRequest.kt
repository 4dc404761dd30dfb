/*
 * Serializable body for creating homework; text is its only nullable field.
 */
package com.velsara.app.feature.teacher.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateHomeworkRequest(
    val kind: String,
    val title: String,
    val text: String?,
    val dueDate: String,
    val rewardDc: Int,
)
