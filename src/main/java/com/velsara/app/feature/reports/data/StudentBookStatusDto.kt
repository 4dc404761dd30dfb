/*
 * Serializable record of one student's book status; since every field has a default, absent keys
 * decode as zero, empty, false or null.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class StudentBookStatusDto(
    val studentId: Int = 0,
    val fullName: String = "",
    val hasBook: Boolean = false,
    val isRepeater: Boolean = false,
    val givenDate: String? = null,
    val noBookNeeded: Boolean = false,
    val noBookReason: String? = null
)
