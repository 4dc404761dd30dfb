/*
 * Sends one cashback request for all given student ids, taking the amount and trimmed reason from
 * state, then updates the dialog's flags from the result.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.reports.data.ReportsRepository
import com.velsara.app.feature.reports.data.StudentCashbackRequest

internal suspend fun awardGradeListCashback(
    repository: ReportsRepository,
    ids: List<Int>,
    amountState: MutableState<Int>,
    reasonState: MutableState<String>,
    onDismiss: () -> Unit,
    awardingState: MutableState<Boolean>,
    sendingState: MutableState<Boolean>
) {
    repository.awardCashback(
        StudentCashbackRequest(
            studentIds = ids,
            amount = amountState.value.toDouble(),
            reason = reasonState.value.trim()
        )
    ).onSuccess {
        DzMessenger.show("Dcoin berildi (${ids.size} okuwçy)")
        awardingState.value = false
        onDismiss()
    }.onFailure(DzMessenger::error)
    // This runs after either outcome, so the sending flag resets even on failure, while awarding
    // stays set and the dialog is dismissed only on success.
    sendingState.value = false
}
