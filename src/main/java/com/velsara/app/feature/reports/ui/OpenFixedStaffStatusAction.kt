/*
 * Click handler for a fixed-staff salary row that passes the row's userId and the shared status
 * and dialog states to openStatus, always with preferFixed set to true.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.reports.data.FixedStaffSalaryRowDto

internal class OpenFixedStaffStatusAction(
    private val s: FixedStaffSalaryRowDto,
    private val statusPersonId: MutableState<Int?>,
    private val statusPreferFixed: MutableState<Boolean>,
    private val dialog: MutableState<SalaryDialog?>,
) : () -> Unit {
    override fun invoke() = openStatus(statusPersonId, statusPreferFixed, dialog, s.userId, preferFixed = true)
}
