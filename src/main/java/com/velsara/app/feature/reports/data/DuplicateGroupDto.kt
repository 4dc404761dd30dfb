/*
 * Student entries grouped under one match key; the defaults let decoding accept JSON that leaves
 * fields out.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class DuplicateGroupDto(
    val matchKey: String = "",
    val matchReason: String? = null,
    val students: List<DuplicateStudentItemDto> = emptyList()
)
