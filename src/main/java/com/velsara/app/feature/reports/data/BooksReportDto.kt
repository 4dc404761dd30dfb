/*
 * Holds one stage's book report totals plus its demand, distribution and per-class item lists, for
 * decoding with kotlinx.serialization.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to zero, null or an empty
 * list instead of failing.
 */
@Serializable
data class BooksReportDto(
    val stageId: Int = 0,
    val stageName: String? = null,
    val totalBooksNeeded: Int = 0,
    val totalStudents: Int = 0,
    val totalRepeatingStudents: Int = 0,
    val totalBooksGiven: Int = 0,
    val totalBooksPending: Int = 0,
    val distributionPercentage: Double = 0.0,
    val items: List<BookDemandItemDto> = emptyList(),
    val distributionItems: List<BookDistributionItemDto> = emptyList(),
    val classDistributionItems: List<ClassDistributionItemDto> = emptyList()
)
