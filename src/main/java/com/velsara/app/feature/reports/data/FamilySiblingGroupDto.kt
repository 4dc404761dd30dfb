package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * One elder (or parent-group) with every child enrolled — may span multiple classes.
 * Display names are in [parentName] / [students].
 */
@Serializable
data class FamilySiblingGroupDto(
    val familyKey: String = "",
    val familyMatchReason: String? = null,
    val parentName: String? = null,
    val contactPhone: String? = null,
    val childrenCount: Int = 0,
    val totalFamilyEnrollments: Int = 0,
    val students: List<MultiClassStudentDto> = emptyList()
)
