/*
 * Holds one decoded dcoin overview: stats, an allocation flag, and lists of teachers, students and
 * transactions.
 */
package com.velsara.app.feature.dcoin.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization accepts JSON with missing keys and fills
 * empty lists and canAllocate false.
 */
@Serializable
data class DcoinOverviewDto(
    val stats: DcoinStats = DcoinStats(),
    val canAllocate: Boolean = false,
    val teachers: List<DcoinTeacher> = emptyList(),
    val students: List<DcoinStudent> = emptyList(),
    val transactions: List<DcoinTransaction> = emptyList()
)
