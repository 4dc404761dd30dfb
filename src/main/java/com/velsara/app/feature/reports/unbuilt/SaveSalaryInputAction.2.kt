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
    private val amount: Double,
    private val notes: String,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
    private val state: ReportState<SalaryReportDto>,
    private val dialog: MutableState<SalaryDialog?>,
    private val saving: MutableState<Boolean>
) {
    /**
     * Adds the new amount on top of the advance already recorded, so an advance of 200 plus 50 is
     * sent as 250. Bonus and payment notes are sent back unchanged.
     */
    suspend operator fun invoke() {
        repository.saveSalaryInput(
            SaveTeacherPayrollInputRequest(
                teacherId = target.id,
                year = year.value,
                month = month.value,
                baseSalaryAmount = if (target.isOfficial) target.bank else 0.0,
                advanceAmount = target.advance + amount,
                bonusAmount = target.bonus,
                baseSalaryNotes = notes,
                paymentNotes = target.paymentNotes
            )
        ).onSuccess {
            DzMessenger.show("${target.name}: awans ${DzNum.fmt(amount)} TMT ýazyldy")
            dialog.value = null
            state.refresh()
        }.onFailure {
            DzMessenger.error(it)
        }
        // Runs after either outcome, so the busy flag clears whether the save worked or failed.
        saving.value = false
    }
}
