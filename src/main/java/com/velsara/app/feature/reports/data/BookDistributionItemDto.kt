/*
 * Models one row of a book distribution report: per-book enrollment, books given and pending, and
 * class names.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode as empty, null or zero instead of failing.
 */
@Serializable
data class BookDistributionItemDto(
    val bookTitle: String = "",
    val categoryName: String? = null,
    val levelType: String? = null,
    val totalEnrolled: Int = 0,
    val repeatingCount: Int = 0,
    val totalBooksNeeded: Int = 0,
    val booksGivenCount: Int = 0,
    val booksPendingCount: Int = 0,
    val progressPercentage: Double = 0.0,
    val classNames: List<String> = emptyList(),
)
