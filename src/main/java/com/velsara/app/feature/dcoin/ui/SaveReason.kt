/*
 * Saves a Dcoin reason by creating or updating it from the same request, then calls dcoinDone with
 * a fixed text on success and DzMessenger.error on failure.
 */
package com.velsara.app.feature.dcoin.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.SaveReasonRequest

internal suspend fun saveReason(
    editingReason: DcoinReason?,
    repository: DcoinRepository,
    request: SaveReasonRequest,
    dialog: MutableState<DcoinDialog?>,
    reloadKey: MutableState<Int>,
    saving: MutableState<Boolean>,
) {
    // A new reason is created when none is being edited, otherwise the existing one is updated.
    val result = if (editingReason == null) {
        repository.createReason(request)
    } else {
        repository.updateReason(request)
    }

    result.onSuccess {
        // The success value is unused, so the message argument is null.
        dcoinDone(dialog, reloadKey, null, "Ýatda saklandy")
    }.onFailure(DzMessenger::error)
    saving.value = false
}
