/*
 * Serializable payload pairing a class-student record id with a destination class id.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SwitchStudentRequest(
    val classStudentId: Int,
    val newClassId: Int
)
