/*
 * Submits a premium transfer for one student and reports the result. Success clears the retry
 * state, shows a done or already-done message and closes the dialog, while failure passes a
 * readable message to onError. Either way it then reloads data and clears the submitting flag.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.parent.data.ParentPremiumTransferResponseDto

internal suspend fun runPremiumTransfer(
    store: ParentPortalStore,
    selectedStudentId: Int,
    amount: Double,
    idempotencyKey: String,
    transferOperationRetry: MutableState<Pair<String, String>?>,
    showPremiumTransfer: MutableState<Boolean>,
    onError: (String) -> Unit,
    premiumTransferSubmitting: MutableState<Boolean>,
) {
    // The idempotency key goes with the request, and the response's repeated flag picks the
    // already-done message over the done one.
    store.repository
        .transferPremium(
            selectedStudentId,
            amount,
            idempotencyKey,
        )
        .fold(
            onSuccess = { response: ParentPremiumTransferResponseDto ->
                transferOperationRetry.value = null
                DzMessenger.show(if (response.repeated) L.transferAlreadyDone else L.transferDone)
                showPremiumTransfer.value = false
            },
            onFailure = { error ->
                // HTML error pages (starting with "<") are not shown to the user
                val msg =
                    (error as? ApiError)?.message
                        ?.takeUnless { it.trimStart().startsWith("<") }
                        ?: L.transferUnconfirmed
                onError(msg)
                if (!showPremiumTransfer.value) {
                    DzMessenger.show(msg)
                }
            },
        )
    // These reloads run after success and failure alike, so the data is refreshed even when the
    // outcome is unconfirmed.
    store.reloadVending()
    store.reloadSpending(selectedStudentId)
    // The flag is cleared last, so it stays set through both reloads.
    premiumTransferSubmitting.value = false
}
