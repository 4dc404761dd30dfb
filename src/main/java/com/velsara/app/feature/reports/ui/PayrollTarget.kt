package com.velsara.app.feature.reports.ui

/**
 * File-private, so only code in this same file can construct or read it.
 */
private data class PayrollTarget(
    val id: Int,
    val name: String,
    val isOfficial: Boolean,
    val bank: Double,
    val advance: Double,
    val bonus: Double,
    val notes: String,
    val paymentNotes: String,
)
