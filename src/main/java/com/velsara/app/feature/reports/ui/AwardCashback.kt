/*
 * Sends one cashback request for all ids in the chosen target, with amount and reason read from
 * their states, then applies the returned Result to the shared UI state.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.GeneralReportDto
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.StudentCashbackRequest

internal suspend fun awardCashback(
    repository: ReportsRepository,
    target: CashbackTarget,
    amount: MutableState<Int>,
    reason: MutableState<String>,
    state: ReportState<GeneralReportDto>,
    cashback: MutableState<CashbackTarget?>,
    saving: MutableState<Boolean>,
) {
    val result = repository.awardCashback(
        StudentCashbackRequest(
            studentIds = target.ids,
            amount = amount.value.toDouble(),
            reason = reason.value,
        ),
    )
    if (result.isSuccess) {
        DzMessenger.show("Cashback berildi")
        cashback.value = null
        state.refresh()
    }
    result.exceptionOrNull()?.let { DzMessenger.error(it) }
    // Reached on success and on failure alike, so the saving flag is cleared either way.
    saving.value = false
}
