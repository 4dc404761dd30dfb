/*
 * Bundles several reference option lists and one permission flag into a single
 * kotlinx-serializable object.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding fills an absent key with an empty list or false
 * instead of failing.
 */
@Serializable
data class ClassFormReferencesDto(
    val stages: List<StageOption> = emptyList(),
    val shifts: List<IdName> = emptyList(),
    val rooms: List<IdName> = emptyList(),
    val branches: List<IdName> = emptyList(),
    val categories: List<IdName> = emptyList(),
    val precedingClasses: List<PrecedingClassOption> = emptyList(),
    val ageGroups: List<String> = emptyList(),
    val canManageTeachers: Boolean = false,
    val teachers: List<IdName> = emptyList(),
)
