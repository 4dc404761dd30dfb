/*
 * Click handler that selects a fixed-staff row for payroll input by storing the row's
 * PayrollTarget in inputTarget.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.reports.data.FixedStaffSalaryRowDto

internal class SetFixedStaffPayrollTargetAction(
    private val s: FixedStaffSalaryRowDto,
    private val inputTarget: MutableState<PayrollTarget?>,
) : () -> Unit {
    override fun invoke() {
        inputTarget.value = s.payrollTarget()
    }
}
