/*
 * Bundles subject, shift and branch option lists into one serializable value.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Each list defaults to empty, so input missing a field still decodes.
 */
@Serializable
data class WaitingListLookups(
    val subjects: List<WaitingSubjectOption> = emptyList(),
    val shifts: List<OptionItem> = emptyList(),
    val branches: List<OptionItem> = emptyList()
)
