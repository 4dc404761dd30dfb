/*
 * One page of students; a missing total or items decodes as zero or empty.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentsPagedResponse(
    val total: Int = 0,
    val items: List<StudentItem> = emptyList(),
)
