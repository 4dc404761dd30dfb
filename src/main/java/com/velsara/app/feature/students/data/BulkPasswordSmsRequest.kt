/*
 * Serializable request body with optional class, stage and student-ID selectors that stay null
 * unless set; onlyWithoutPassword defaults to true.
 */
package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

@Serializable
data class BulkPasswordSmsRequest(
    val classId: Int? = null, val stageId: Int? = null,
    val studentIds: List<Int>? = null, val onlyWithoutPassword: Boolean = true,
)
