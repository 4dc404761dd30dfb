/*
 * Reads sender, recipient, amount and reason from Compose state into one transfer request, sends
 * it, and routes the outcome to dcoinDone with a fixed text or to DzMessenger.error.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.TransferRequest

internal suspend fun transferDcoin(
    repository: DcoinRepository,
    sender: MutableState<Int>,
    recipient: MutableState<Int>,
    amount: MutableState<Int>,
    reason: MutableState<String>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
    saving: MutableState<Boolean>,
) {
    // Sender and recipient stay Int while the amount becomes a Double, so 3 is sent as 3.0.
    repository.transfer(
        TransferRequest(
            sender.value,
            recipient.value,
            amount.value.toDouble(),
            reason.value,
        ),
    ).onSuccess { message ->
        dcoinDone(dialog, reloadKey, message, "Dcoin üstünlikli geçirildi!")
    }.onFailure(DzMessenger::error)
    saving.value = false
}
