package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.SaveTeacherPayrollInputRequest

private class SaveSalaryInputAction(
    private val repository: ReportsRepository,
    private val target: PayrollTarget,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
    private val bank: MutableState<String?>,
    private val advance: MutableState<String?>,
    private val bonus: MutableState<String?>,
    private val notes: MutableState<String?>,
    private val state: ReportState<SalaryReportDto>,
    private val inputTarget: MutableState<PayrollTarget?>,
    private val saving: MutableState<Boolean?>,
) {
    suspend operator fun invoke() {
        // Any amount DzNum.parse maps to null is sent as 0.0, never null. For non-official targets
        // bankSalary is always 0.0, whatever the bank field holds.
        val request = SaveTeacherPayrollInputRequest(
            teacherId = target.id,
            year = year.value,
            month = month.value,
            // Bank salary only applies to officially employed staff
            bankSalary = if (target.isOfficial) DzNum.parse(bank.value) ?: 0.0 else 0.0,
            advance = DzNum.parse(advance.value) ?: 0.0,
            bonus = DzNum.parse(bonus.value) ?: 0.0,
            notes = notes.value,
            paymentNotes = target.paymentNotes,
        )
        repository.saveSalaryInput(request)
            .onSuccess {
                DzMessenger.show("Ýatda saklandy")
                // Only success clears the target, so the entered values stay in place after a
                // failed save.
                inputTarget.value = null
                state.refresh()
            }
            .onFailure { DzMessenger.error(it) }
        // Reset after success and failure alike.
        saving.value = false
    }
}
