/*
 * Identifies which salary dialog is open, one value per dialog.
 */
package com.velsara.app.feature.reports.ui

internal enum class SalaryDialog { STATUS, ZAMENA, HOLIDAYS, AWANS }
