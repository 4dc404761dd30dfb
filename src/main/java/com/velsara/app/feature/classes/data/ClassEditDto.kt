/*
 * Carries one class record's editable fields, together with the option lists used while editing
 * it, as a single serializable value.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each key as optional: a missing
 * key decodes to its default, such as weeks 12, maxStudents 15 or branchId 1.
 */
@Serializable
data class ClassEditDto(
    val id: Int = 0,
    val name: String = "",
    val stageId: Int? = null,
    val shiftId: Int? = null,
    val precedingClassId: Int? = null,
    val precedingClassIds: List<Int> = emptyList(),
    val ageGroup: String = "",
    val categoryId: Int? = null,
    val subCategoryId: Int? = null,
    val subjectId: Int? = null,
    val branchId: Int = 1,
    val roomId: Int? = null,
    val weeks: Int = 12,
    val classDays: String = "odd",
    val startDate: String = "",
    val endDate: String = "",
    val maxStudents: Int = 15,
    val displayOrder: Int = 0,

    // Teacher IDs
    val mainTeacherId: Int = 0,
    val secondMainTeacherId: Int = 0,
    val supportingTeacherId: Int = 0,

    val precedingClasses: List<PrecedingClassOption> = emptyList(),
    val assignedTeachers: List<IdName> = emptyList(),
    val currentShift: IdNameDisabled? = null,
    val currentSubject: IdNameDisabled? = null,
)
