/*
 * Deletes the payment carried by a delete-payment confirmation, then shows a message and bumps
 * reloadKey, or shows the failure text.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.invoices.data.InvoicesRepository

suspend fun deletePaymentAndReload(
    repository: InvoicesRepository,
    confirm: InvConfirm,
    reloadKey: MutableState<Int>,
) {
    // confirm must be InvConfirm.DeletePayment, because any other case throws ClassCastException.
    val id = (confirm as InvConfirm.DeletePayment).payment.id
    repository.deletePayment(id)
        .onSuccess {
            DzMessenger.show("Töleg pozuldy")
            reloadKey.value++
        }
        .onFailure { DzMessenger.show(it.message ?: "Töleg pozulmady") }
}
