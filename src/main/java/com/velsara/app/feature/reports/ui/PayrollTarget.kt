/*
 * Holds one payroll entry's id, name, official flag, bank, advance and bonus amounts, and notes.
 */
package com.velsara.app.feature.reports.ui

internal data class PayrollTarget(
    val id: Int,
    val name: String,
    val isOfficial: Boolean,
    val bank: Double,
    val advance: Double,
    val bonus: Double,
    val notes: String,
    val paymentNotes: String,
)
