/*
 * Holds one book's demand figures, class names and repeating students as a serializable record.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that omits a field yields that default rather
 * than failing.
 */
@Serializable
data class BookDemandItemDto(
    val bookTitle: String = "",
    val categoryName: String? = null,
    val levelType: String? = null,
    val isSplit: Boolean = false,
    val halfACount: Int = 0,
    val halfBCount: Int = 0,
    val totalEnrolledStudents: Int = 0,
    val repeatingStudentsCount: Int = 0,
    val netBooksNeeded: Int = 0,
    val quantityDelivered: Int = 0,
    val quantityRemaining: Int = 0,
    val classNames: List<String> = emptyList(),
    val repeatingStudents: List<RepeatingStudentItemDto> = emptyList(),
)
