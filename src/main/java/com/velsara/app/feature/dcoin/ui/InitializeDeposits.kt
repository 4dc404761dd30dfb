/*
 * Sends the initial deposit amount from state to the repository as a Double, passing the returned
 * message to dcoinDone or the failure to DzMessenger.error.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.dcoin.data.DcoinRepository

internal suspend fun initializeDeposits(
    repository: DcoinRepository,
    amount: MutableState<Int>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
) {
    repository.initializeDeposits(amount.value.toDouble())
        .onSuccess { message ->
            dcoinDone(dialog, reloadKey, message, "Başlangyç depozitler paýlandy!")
        }
        .onFailure(DzMessenger::error)
}
