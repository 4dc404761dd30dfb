/*
 * Serializable per-student exam entry; grade may be null, and isRetake stays null unless given.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class SaveExamStudent(
    val studentId: Int,
    val attended: Boolean,
    val grade: Int?,
    val note: String,
    val isRetake: Boolean? = null,
)
