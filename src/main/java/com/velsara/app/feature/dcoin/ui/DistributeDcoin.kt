/*
 * Builds a distribution request from the per-student amount and reason in Compose state, sends it,
 * and routes success to dcoinDone with a fixed text and failure to DzMessenger.error.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DistributeRequest

internal suspend fun distributeDcoin(
    repository: DcoinRepository,
    perStudent: MutableState<Int>,
    reason: MutableState<String>,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
    saving: MutableState<Boolean>,
) {
    repository.distribute(
        DistributeRequest(
            perStudent.value.toDouble(),
            reason.value,
        ),
    ).onSuccess { message ->
        dcoinDone(dialog, reloadKey, message, "Mugallymlara Dcoin üstünlikli paýlandy!")
    }.onFailure(DzMessenger::error)
    // Reached after either handler has run, so saving clears on both outcomes.
    saving.value = false
}
