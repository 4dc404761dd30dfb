/*
 * Turns the Dcoin allocation form's state holders into one repository call and routes its Result
 * to either dcoinDone or the error messenger.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.dcoin.data.AllocateRequest
import com.velsara.app.feature.dcoin.data.DcoinRepository

// Sends the allocation, closes the dialog on success and clears the saving flag.
internal suspend fun allocateDcoin(
    repository: DcoinRepository,
    teacherId: MutableState<Int>,
    amount: MutableState<Int>,
    reason: MutableState<String>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
    saving: MutableState<Boolean>,
) {
    // Field values are read once, when the request is built; amount is widened from Int to Double,
    // so 5 becomes 5.0.
    repository.allocate(
        AllocateRequest(
            teacherId = teacherId.value,
            amount = amount.value.toDouble(),
            reason = reason.value,
        ),
    ).fold(
        onSuccess = { dcoinDone(dialog, reloadKey, it, "Dcoin berildi") },
        onFailure = { DzMessenger.error(it) },
    )
    // Reached after either fold branch returns, so the flag is reset on failure as well as on
    // success.
    saving.value = false
}
