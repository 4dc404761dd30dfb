/*
 * Serializable page of class items with stage and shift filters; every field has a default for
 * keys that are absent.
 */
package com.velsara.app.feature.classes.data

import kotlinx.serialization.Serializable

@Serializable
data class ClassesPagedResponse(
    val total: Int = 0,
    val activeStageId: Int? = null,
    val items: List<ClassItem> = emptyList(),
    val stages: List<StageFilterOption> = emptyList(),
    val shifts: List<ShiftFilterOption> = emptyList()
)
