/*
 * Serializable body assigning teachers by id; substitute fields are nullable but, lacking
 * defaults, must be passed explicitly.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class AssignTeachersRequest(
    val mainTeacherId: Int,
    val supportingTeacherId: Int,
    val secondMainTeacherId: Int = 0, // optional
    val substituteTeacherId: Int?,
    val substituteStartDate: String?,
    val substituteEndDate: String?
)
