/*
 * Holds a class's teacher list, the teacher id for each role, and optional substitute details,
 * decoded with kotlinx.serialization.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key still decodes, with ids left at 0 and
 * substitute fields left null.
 */
@Serializable
data class ClassTeachersDto(
    val teachers: List<IdName> = emptyList(),

    // ===== Assigned teachers =====
    val mainTeacherId: Int = 0,
    val secondMainTeacherId: Int = 0,
    val supportingTeacherId: Int = 0,
    val substituteTeacherId: Int = 0,

    // ===== Substitute teacher =====
    val substituteTeacherName: String? = null,
    val substituteStartDate: String? = null,
    val substituteEndDate: String? = null
)
