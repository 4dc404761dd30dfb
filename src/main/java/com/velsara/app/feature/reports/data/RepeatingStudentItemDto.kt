/*
 * Serializable entry for one repeating student with previous and current class names; defaults
 * fill in any fields missing from decoded input.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class RepeatingStudentItemDto(
    val studentId: Int = 0,
    val studentName: String = "",
    val previousClassName: String? = null,
    val currentClassName: String? = null
)
