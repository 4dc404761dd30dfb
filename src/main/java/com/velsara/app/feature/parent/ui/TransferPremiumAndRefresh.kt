/*
 * Sends a premium transfer for one student and then refreshes the related data whatever the
 * outcome. On success it clears the pending operation, shows a done or already-done message and
 * closes the transfer dialog. On failure it passes a message to onError and also shows it through
 * DzMessenger if the dialog is already closed.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.ParentChildSpendingDto
import com.velsara.app.feature.parent.data.ParentPortalRepository

internal suspend fun transferPremiumAndRefresh(
    repository: ParentPortalRepository,
    studentId: Int,
    amountValue: Double,
    operationId: String,
    childSpending: SnapshotStateMap<Int, ParentChildSpendingDto>,
    transferOperation: MutableState<Pair<String, String>?>,
    showTransfer: MutableState<Boolean>,
    onError: (String) -> Unit,
    vendingReloadKey: MutableState<Int>,
    spendingReloadKey: MutableState<Int>,
    transferSaving: MutableState<Boolean>
) {
    repository.transferPremium(studentId, amountValue, operationId)
        .onSuccess { response ->
            transferOperation.value = null
            DzMessenger.show(
                if (response.repeated) L.transferAlreadyDone
                else L.transferDone
            )
            showTransfer.value = false
        }
        .onFailure {
            // Messages that look like markup (starting with '<') are replaced
            // by the generic "unconfirmed" text.
            val raw = (it as? ApiError)?.message
            val message = raw
                ?.takeIf { m -> !m.trimStart().startsWith("<") }
                ?: L.transferUnconfirmed
            onError(message)
            if (!showTransfer.value) DzMessenger.show(message)
        }
    // Runs after both outcomes, so vending and spending data reload even after a failure. The
    // student's cached spending is dropped before the reload, and transferSaving is reset last.
    vendingReloadKey.value++
    childSpending.remove(studentId)
    spendingReloadKey.value++
    transferSaving.value = false
}
