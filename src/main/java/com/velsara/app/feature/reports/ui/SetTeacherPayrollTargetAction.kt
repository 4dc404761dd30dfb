/*
 * Click handler that selects a teacher row for payroll input by storing the row's PayrollTarget in
 * inputTarget.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.reports.data.TeacherSalaryRowDto

internal class SetTeacherPayrollTargetAction(
    private val t: TeacherSalaryRowDto,
    private val inputTarget: MutableState<PayrollTarget?>,
) : () -> Unit {
    override fun invoke() {
        inputTarget.value = t.payrollTarget()
    }
}
