/*
 * Serializable record for a class offered to a waiting candidate, carrying enrolment counts,
 * schedule text and three boolean match flags.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding succeeds even when any field is missing from
 * the input.
 */
@Serializable
data class WaitingCandidateClass(
    val id: Int = 0,
    val name: String = "",
    val subjectName: String? = null,
    val stageName: String? = null,
    val shiftName: String? = null,
    val classDays: String? = null,
    val studentCount: Int = 0,
    val maxStudents: Int? = null,
    val startDate: String? = null,
    val matchesShift: Boolean = false,
    val matchesBranch: Boolean = false,
    val matchesDays: Boolean = false,
)
