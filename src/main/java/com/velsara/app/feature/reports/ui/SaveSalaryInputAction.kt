/*
 * Two suspend actions that write one month's payroll input for a single PayrollTarget through
 * ReportsRepository.saveSalaryInput. SaveSalaryInputAction takes the bank, advance and bonus
 * amounts from text field states. SaveAdvanceInputAction keeps the target's current bank and bonus
 * and adds a fixed amount to its advance. Both show a message, clear their own dialog state and
 * refresh the salary report on success, and show the error on failure. Both then set saving back
 * to false.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.SalaryReportDto
import com.velsara.app.feature.reports.data.SaveTeacherPayrollInputRequest

internal class SaveSalaryInputAction(
    private val repository: ReportsRepository,
    private val target: PayrollTarget,
    private val year: MutableState<Int>,
    private val month: MutableState<Int>,
    private val bank: MutableState<String>,
    private val advance: MutableState<String>,
    private val bonus: MutableState<String>,
    private val notes: MutableState<String>,
    private val state: ReportState<SalaryReportDto>,
    private val inputTarget: MutableState<PayrollTarget?>,
    private val saving: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // Each amount field is parsed with DzNum.parse, and a null result is sent as 0.0 rather
        // than stopping the save. A non-official target always sends 0.0 for bank, whatever its
        // field holds.
        val request = SaveTeacherPayrollInputRequest(
            teacherId = target.id,
            year = year.value,
            month = month.value,
            // Bank salary only applies to officially employed staff
            bankCardAmount = if (target.isOfficial) DzNum.parse(bank.value) ?: 0.0 else 0.0,
            advanceAmount = DzNum.parse(advance.value) ?: 0.0,
            bonusAmount = DzNum.parse(bonus.value) ?: 0.0,
            notes = notes.value,
            paymentNotes = target.paymentNotes,
        )
        repository.saveSalaryInput(request)
            .onSuccess {
                DzMessenger.show("Ýatda saklandy")
                // Setting inputTarget to null removes the selected target for the input form.
                inputTarget.value = null
                state.refresh()
            }
            .onFailure { DzMessenger.error(it) }
        // This runs after either outcome, so saving does not stay true after a failed save.
        saving.value = false
    }
}

/** The advance-only ("Awans") form of the salary input: the amount is added to the month's advance. */
internal class SaveAdvanceInputAction(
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
    suspend operator fun invoke() {
        // The request resends the target's stored bank and bonus so that only the advance changes.
        // For example, a stored advance of 200.0 with an amount of 50.0 is sent as 250.0. Bank is
        // still zeroed for non-official targets.
        repository.saveSalaryInput(
            SaveTeacherPayrollInputRequest(
                teacherId = target.id,
                year = year.value,
                month = month.value,
                bankCardAmount = if (target.isOfficial) target.bank else 0.0,
                advanceAmount = target.advance + amount,
                bonusAmount = target.bonus,
                notes = notes,
                paymentNotes = target.paymentNotes
            )
        ).onSuccess {
            DzMessenger.show("${target.name}: awans ${DzNum.fmt(amount)} TMT ýazyldy")
            dialog.value = null
            state.refresh()
        }.onFailure {
            DzMessenger.error(it)
        }
        saving.value = false
    }
}
