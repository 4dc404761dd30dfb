/*
 * Serializable holder for a student's current class, the selected stage, and the stage and class
 * option lists.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding a payload that lacks a key yields 0 ids, null names
 * and stage, and empty lists.
 */
@Serializable
data class SwitchOptionsDto(
    val classStudentId: Int = 0,
    val currentClassId: Int = 0,
    val currentClassName: String? = null,
    val studentId: Int = 0,
    val studentName: String? = null,
    val selectedStageId: Int? = null,
    val stages: List<StageFilterOption> = emptyList(),
    val classes: List<IdName> = emptyList()
)
