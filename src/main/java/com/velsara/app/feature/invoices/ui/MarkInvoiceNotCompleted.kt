/*
 * Sets the invoice back to not completed, then shows a status message and bumps reloadKey, or
 * passes the failure to DzMessenger.error.
 */
package com.velsara.app.feature.invoices.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.feature.invoices.data.InvoicesRepository

suspend fun markInvoiceNotCompleted(
    repository: InvoicesRepository,
    invoiceId: Int?,
    reloadKey: MutableState<Int>,
) {
    // Precondition: invoiceId is non-null, or the !! throws NullPointerException.
    repository.setNotCompleted(invoiceId!!)
        .onSuccess {
            DzMessenger.show("Status üýtgedildi")
            reloadKey.value++
        }
        .onFailure { DzMessenger.error(it) }
}
